package com.mitario.baseapp.services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedUpdateTest {
    @Test
    public void clock() {
        System.out.println("TEST now=" + System.currentTimeMillis() + " app now=" + com.mitario.baseapp.util.TimeUtil.getDateTimeAsString(System.currentTimeMillis()) + " " + new java.util.Date());
    }
}
