package pager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.card.CardEngine;
import app.sync.lock.MusicCardData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A pager adapter over a list of pages' data: the subclass inflates a page, keeps its view holder
 * in {@link #mViewHolders} and hands the page's view to {@link #addItemView}; the pager then gets
 * that view as the page's object. While sliding is enabled, a tap on a page runs the swiper's
 * click action with the page's click params.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {
    protected final ArrayList<T> dataList = new ArrayList<>();

    protected final SparseArray<Object> mViewHolders = new SparseArray<>();

    /** The page the pager shows now; null once it is destroyed. */
    protected View currentView;

    private final SparseArray<View> itemViews = new SparseArray<>();

    private boolean slidingEnabled;

    public void setEnableSlidingAbility(boolean enableSlidingAbility) {
        slidingEnabled = enableSlidingAbility;
    }

    /** Keeps the page's view for its data position; a tap on it runs the swiper's click action while sliding is on. */
    protected void addItemView(View view, int position, CardEngine engine) {
        itemViews.put(position, view);
        if (slidingEnabled && engine != null) {
            view.setOnClickListener(v -> engine.getCardFrontend().getActionManager().getActionExecutor()
                    .execute(engine, "-2:swiper", "click", -1, clickParams(position)));
        }
    }

    /** The click params of the page at a data position (a music page's div value), or null. */
    private JSONObject clickParams(int position) {
        T data = position < dataList.size() ? dataList.get(position) : null;
        return data instanceof MusicCardData ? ((MusicCardData) data).getClickParams() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return itemViews.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }
}
