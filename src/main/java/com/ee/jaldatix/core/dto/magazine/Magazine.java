package com.ee.jaldatix.core.dto.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.DownloadService;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.QueueHandler;
import com.ee.jaldatix.core.utility.QueueSystem;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A magazine's dealings with the kiosk: its current price, its vouchers and the download of its
 * content.
 */
public class Magazine {

    public interface OnGetMagazinePriceListener {
        void onGetPrice(String price, MagazineDetailDto dto);
    }

    public interface OnVoucherLoadListner {
        void onVoucherLoaded(Voucher voucher);
    }

    /** Price requests of the queued form run here one after the other. */
    private static final ExecutorService priceQueue = Executors.newSingleThreadExecutor();

    public static void getMagazinePriceUsingThread(Context context, String storeKey, long id, MagazineDetailDto dto, OnGetMagazinePriceListener listener) {
        new Thread(priceTask(storeKey, id, dto, listener)).start();
    }

    public static void getMagazinePriceUsingThreadQueue(Context context, String storeKey, long id, MagazineDetailDto dto, OnGetMagazinePriceListener listener) {
        priceQueue.execute(priceTask(storeKey, id, dto, listener));
    }

    /** The kiosk's price of the magazine, or "-1", the mark of a price not validated yet. */
    public static String getMagazinePrice(String storeKey, long id) {
        MagazineDetailDto answer = CommonAsyncTask.fromJson(
                InternetUtility.getServerResponse(CoreApiConstants.getMagazinePriceUrl(storeKey, id)), MagazineDetailDto.class);
        return answer == null || answer.price == null ? "-1" : answer.price;
    }

    private static Runnable priceTask(final String storeKey, final long id, final MagazineDetailDto dto, final OnGetMagazinePriceListener listener) {
        return () -> {
            final String price = getMagazinePrice(storeKey, id);
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetPrice(price, dto));
        };
    }

    /** Tells the listener whether a voucher is open for the magazine, or null when that can't be had. */
    public static void startLoadingVouchers(String url, final OnVoucherLoadListner listener) {
        new CommonAsyncTask(url, result -> listener.onVoucherLoaded(CommonAsyncTask.fromJson(result, Voucher.class))).execute();
    }

    /**
     * Queues the download of the magazine's files into folder + id and, once queued, marks it as
     * downloading and starts DownloadService, which works through the queue.
     */
    public static QueueHandler.AddQueueStatus startDownloadingMagazineContent(FragmentActivity activity, MagazineDetailDto dto, String folder) {
        QueueSystem system = new QueueSystem();
        system.downloadUrl = CoreApiConstants.getMagazineIndexUrl(dto.id);
        system.magazineDetailDto = dto;
        system.downloadLocation = folder;
        QueueHandler.AddQueueStatus status = QueueHandler.shared.addToQueue(system);
        if (status == QueueHandler.AddQueueStatus.addedToQueue) {
            HashMap<String, Integer> downloading = FileUtility.getDownloadMagazineHashmap(activity);
            if (downloading == null) {
                downloading = new HashMap<>();
            }
            downloading.put("magazine_" + dto.id, (int) dto.id);
            FileUtility.addDownloadMagazine(activity, downloading);
            activity.startService(new Intent(activity, DownloadService.class));
        }
        return status;
    }
}
