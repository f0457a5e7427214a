package com.sylarel.snappy.utils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** Test-only: the system's part, which Robolectric's JobScheduler lacks: keeps enqueued work and hands it to the service. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerKeepingWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** Runs the main looper, for network answers too, until work is enqueued or 10 s have passed. */
    public static boolean awaitWork() throws InterruptedException {
        for (int i = 0; i < 200 && work.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return !work.isEmpty();
    }

    public static void runWork() {
        DownloaderJobService service = Robolectric.buildService(DownloaderJobService.class).create().get();
        while (!work.isEmpty()) {
            service.onHandleWork(work.remove(0));
        }
        shadowOf(getMainLooper()).idle();
    }
}
