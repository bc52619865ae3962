/*
 * A callback contract that receives a view, card category, name, intent list and card, and returns
 * a boolean result.
 */
package garsatia.app;

import android.content.Intent;
import android.view.View;

import java.util.List;

import garsatia.app.bean.CardCategory;

public interface CardLaunchInterceptor {
    boolean onStartActivity(View view, CardCategory cardCategory, String cardName, List<? extends Intent> intentList, Card card);
}
