/*
 * A single-method hook that receives GarsatiaUIData and returns a boolean result.
 */
package garsatia.app;

import garsatia.app.bean.GarsatiaUIData;

public interface UIDataInterceptor {
    boolean onReceiveUIData(GarsatiaUIData garsatiaUIData);
}
