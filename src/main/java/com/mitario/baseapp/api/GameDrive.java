/*
 * Represents one game draw: a date, balls, an optional bonus and time, a deleted flag and the game
 * id. It can be filled from a GamesResultsNY result. From its date, time and ordered balls it
 * builds a cached key, and it renders the draw as display text or as a hand-built JSON object.
 */
package com.mitario.baseapp.api;

import android.text.TextUtils;

import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

public class GameDrive{

	private String key;
	private String date;
	private String balls;
	private String bonus;
	private String time;
	private Boolean isDeleted;
	private String gameId;

	public GameDrive() {
	}

	/**
	 * Formats the draw date with dashes and takes the winning numbers as balls and the mega ball
	 * as bonus. key and isDeleted stay null.
	 */
	public GameDrive(String gameId, GamesResultsNY results) {

		this.gameId = gameId;

		this.date = TimeUtil.getDateAsStringDashes(results.getDrawDateLong());
		this.balls = results.getWinning_numbers();
		this.bonus = results.getMega_ball();
		this.time = results.getTime();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {

		this.date = date;
	}
	
	public String getBalls() {
		
		return balls;
	}

	public void setBalls(String balls) {
		this.balls = balls;
	}

	public String getBonus() {
		
		return bonus;
	}
	
	public void setBonus(String bonus) {

		this.bonus = bonus;
	}
	
	public String getTime() {
		
		return time;
	}
	
	public void setTime(String time) {

		this.time = time;
	}


	public Boolean getDeleted() {
		return isDeleted;
	}

	/**
	 * A null flag counts as not deleted.
	 */
	public boolean isDeleted() {
		return Boolean.TRUE.equals(isDeleted);
	}

	public void setDeleted(Boolean deleted) {
		isDeleted = deleted;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	/**
	 * Date followed by time, or the date alone when time is null or empty.
	 */
	public String toCompare(){
		return getDate()+(TextUtils.isEmpty(getTime())?"":getTime());
	}

	@Override
	public String toString() {
		return "GameDrive{" +
				"key='" + key + '\'' +
				", date='" + date + '\'' +
				", balls='" + balls + '\'' +
				", bonus='" + bonus + '\'' +
				", time='" + time + '\'' +
				", isDeleted=" + isDeleted +
				", gameId='" + gameId + '\'' +
				'}';
	}

	/**
	 * Computed once and cached, so later setter calls do not alter a key already built. Spaces and
	 * tabs become commas before TextUtil.putBallsInOrder runs, and the part after "_" is empty
	 * when there is no bonus. If any step throws, the draw is logged and null is returned, so the
	 * next call tries again.
	 */
	public String getKey() {
		if(key!=null)
			return key;

		try{
			String ballS = balls.replaceAll(" ", ",").replaceAll("\t", ",");
			ballS = TextUtil.putBallsInOrder(ballS);

			key = UtilityFn.getDate_Long(date)+(time==null?"":time)+ballS+ "_"+
					(bonus==null || bonus.length()<=0?"":TextUtil.putBallsInOrder(bonus.replaceAll(" ", ",").replaceAll("\t", ",").
				                                                                      replaceAll(" + ", ",").replaceAll(",,", ",")));
		}catch (Exception e){
			Logs.logMsg(toString());
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Commas become spaces and a bonus is appended after " + ". For example, balls "1,2,3" with
	 * bonus "4" give "1 2 3 + 4".
	 */
	public String getBallsDisplay(){
		return getBalls().replace(",", " ")+(getBonus()!=null && getBonus().length()>0?" + "+getBonus().replace(",", " "):"");
	}

	/**
	 * Time and bonus are left out when null or empty. Time is quoted directly, while the other
	 * values go through TextUtil.getValue.
	 */
	public String getObjectToSend(){

		return "{\n" +
				"\"gameId\":" + TextUtil.getValue(getGameId()) + ",\n"+
				"\"date\":" + TextUtil.getValue(getDate()) + ",\n"+
				"\"balls\":"+TextUtil.getValue(getBalls(), true)+
				(time==null || time.length()<1?"":",\n" + "\"time\":\""+time+"\"")+
				(bonus==null || bonus.length()<1?"":",\n" + "\"bonus\":"+TextUtil.getValue(bonus, true))+
				"\n" +
				'}';
	}
}
