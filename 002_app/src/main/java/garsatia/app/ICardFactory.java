/*
 * A factory contract that builds a Card from a context, category, view info, business item,
 * configuration and decision service, plus one extra string argument.
 */
package garsatia.app;

import android.content.Context;

import context.BusinessItem;

import garsatia.app.bean.CardCategory;
import garsatia.app.bean.CardViewInfo;
import garsatia.app.bean.Configuration;
import garsatia.decision.IServiceDecision;

public interface ICardFactory {
    Card newCard(Context context, CardCategory cardCategory, CardViewInfo cardViewInfo, BusinessItem businessItem, Configuration configuration, IServiceDecision iServiceDecision, String str);
}
