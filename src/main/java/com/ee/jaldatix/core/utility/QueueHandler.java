package com.ee.jaldatix.core.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The download queue shared by the screens and the download service. Its head is the download in
 * progress; it stays queued until the service removes it. Downloads that failed are kept aside.
 */
public class QueueHandler {
    public static final QueueHandler shared = new QueueHandler();
    private static final int MAX_QUEUE_SIZE = 5;

    public enum AddQueueStatus { addedToQueue, alreadyInQueue, queueOverFlow }

    private final LinkedList<QueueSystem> queue = new LinkedList<>();
    private final List<QueueSystem> failedDownloads = new ArrayList<>();
    private int downloadManagerPercentage;

    /** Queues a download unless its magazine is already queued or the queue is full; a queued
     *  magazine leaves the failed list. */
    public synchronized AddQueueStatus addToQueue(QueueSystem system) {
        if (checkIfMagazineIDFoundInQueue(system.magazineDetailDto.id)) {
            return AddQueueStatus.alreadyInQueue;
        }
        if (queue.size() >= MAX_QUEUE_SIZE) {
            return AddQueueStatus.queueOverFlow;
        }
        for (Iterator<QueueSystem> it = failedDownloads.iterator(); it.hasNext(); ) {
            if (it.next().magazineDetailDto.id == system.magazineDetailDto.id) {
                it.remove();
            }
        }
        queue.add(system);
        return AddQueueStatus.addedToQueue;
    }

    public synchronized QueueSystem getFromQueue() {
        return queue.peek();
    }

    /** The queued downloads, the current one first, then the failed ones. */
    public synchronized List<QueueSystem> getDownloads() {
        List<QueueSystem> downloads = new ArrayList<>(queue);
        downloads.addAll(failedDownloads);
        return downloads;
    }

    public synchronized QueueSystem removeFromQueue() {
        return queue.poll();
    }

    public synchronized void addToFailedDownloadList(QueueSystem system) {
        failedDownloads.add(system);
    }

    public synchronized boolean checkIfMagazineIDFoundInQueue(long id) {
        for (QueueSystem s : queue) {
            if (s.magazineDetailDto.id == id) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean checkIfFailedDoownloadListAlreadyContainsSystem(long id) {
        for (QueueSystem s : failedDownloads) {
            if (s.magazineDetailDto.id == id) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the progress of the current download for the download manager screen. */
    public synchronized void updateDownloadManagerPercentage(int percentage) {
        downloadManagerPercentage = percentage;
    }

    public synchronized int getDownloadManagerPercentage() {
        return downloadManagerPercentage;
    }
}
