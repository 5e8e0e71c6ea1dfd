/*
 * Groups single-method callback interfaces through which other code hands results back to its
 * callers, from game settings and stored dates to server responses and billing SKU details.
 */
package com.mitario.baseapp.util;

import com.android.billingclient.api.SkuDetails;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.requests.ResponseOrError;

import java.util.List;

public class Listeners {

  public interface OnUpdateGame {

    void onGameUpdated(GameSettings gameSettings);
  }

  public interface OnDateSetInDbListener {

    void onGameUpdated(String date, Boolean isStale);
  }

  public interface OnDataReceived {

    void onInfoUpdated(ResponseOrError<?> info);
  }

  public interface OnFinishAsync {

    String onFinishAsync();
  }

  public interface OnFinishSkuItemsQuery {

    void onFinish(List<SkuDetails> skuDetails);
  }

}
