/*
 * Runs on the main thread and moves the upload work onto the reporter's executor, so uploads are
 * ordered with crash writes. It pages through cached crash entities, reports each one to
 * statistics, and calls remove on the iterator before fetching the next page.
 */
package app.report;

import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.nearx.track.internal.db.ExceptionCacheDao;

import java.util.ArrayList;

/**
 * 触发补报
 */
public final class ReportFlushTask implements Runnable {

    /**
     * 在任务中自持一个实例
     */
    public final CrashReporter reporter;

    public ReportFlushTask(CrashReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        // 进行子线程操作
        reporter.executor.execute(new Runnable() {

            @Override
            public void run() {
                ExceptionCacheDao table = ExceptionCacheDao.InstanceHolder.INSTANCE;

                ExceptionCacheDao.EntityIterator iterator = table.new EntityIterator();

                // 进行补报
                while (iterator.hasMore) {
                    ArrayList<CrashEntity> recordList = (ArrayList<CrashEntity>) iterator.next();
                    for (CrashEntity record : recordList) {
                        StatisticsReporter.Holder.instance.reportEvent(record);
                    }
                    // remove runs whether or not reportEvent succeeded, because its boolean result
                    // is ignored.
                    iterator.remove();
                }
            }
        });
    }
}
