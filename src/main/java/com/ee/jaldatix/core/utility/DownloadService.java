/*
 * Downloads the magazine at the head of QueueHandler's queue and reports progress and outcome
 * through broadcasts that DownloadReceiver handles. The worker loop polls the queue every second.
 * It fetches a first file, parses it as XML, then fetches the PDF, page thumbnails, module images
 * and the article file into a folder named after the magazine id. A second thread re-broadcasts
 * the shared progress value every 1.5 seconds. On success the service writes a version file, calls
 * a completion URL, drops the magazine from the stored in-progress map, removes the queue head and
 * broadcasts completion. Every failure path removes the head too, moves it to QueueHandler's
 * failed list and broadcasts failure.
 */
package com.ee.jaldatix.core.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.jaldatix.parser.XMLHandler;
import nl.jaldatix.parser.XMLObject;

import org.apache.commons.io.IOUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadService extends IntentService {
    /**
     * Holds the id of the magazine being downloaded, or -1 between downloads. It is static, so
     * other classes can read it without a service instance.
     */
    public static long curDownloadId = -1;
    /**
     * Written by the worker loop and by the download progress callbacks, and read by the ticker
     * thread. It runs from 1 through about 100 per download and is reset to 0 after a success.
     */
    int progressPercentage = 0;
    /**
     * Reads the current queue head on each call. When the queue is empty the broadcast still goes
     * out, but with a magazine id of 0.
     */
    void sendBroadCastToDownloadInProgress(int percentage){
        if(QueueHandler.shared.getFromQueue() == null) {
            Intent localIntent = new Intent();
            localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_PROGRESS);
        /*
         * Puts the status into the Intent
         */
            localIntent.putExtra("download_download_count", percentage);
            localIntent.putExtra("Magazine_Id", 0);
            localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
            localIntent.setPackage(getPackageName());
            localIntent.putExtra(CoreConstant.INTENT_CLASS, getClass());
            sendBroadcast(localIntent);
            return;
        }
        try {
            Intent localIntent = new Intent();
            localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_PROGRESS);
        /*
         * Puts the status into the Intent
         */
            localIntent.putExtra("download_download_count", percentage);
            // The head is read a second time here. If it has been removed since the check above,
            // the exception is only logged and no broadcast is sent.
            localIntent.putExtra("Magazine_Id", QueueHandler.shared.getFromQueue().magazineDetailDto.id);
            localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
            localIntent.setPackage(getPackageName());
            localIntent.putExtra(CoreConstant.INTENT_CLASS, getClass());
            sendBroadcast(localIntent);
        }catch (Exception e){
            Log.d("mytag", "sendBroadCastToDownloadInProgress: EXC: "+e);
        }
    }
    public DownloadService() {
        super("DownloadService");
    }
    /**
     * Holds the last in-progress map read from storage. It is edited and written back after each
     * download ends.
     */
    public HashMap<String, Integer> currentDownloadList;
    @Override
    protected void onHandleIntent(Intent intent) {
        // Ticker thread. It keeps sending the latest progressPercentage even while the worker is
        // blocked in a download call. Each call to onHandleIntent starts one more such thread.
        new Thread(new Runnable() {
            public void run() {
                // periodically broadcast the current progress
                while (true) {
                    SystemClock.sleep(1500);
                    sendBroadCastToDownloadInProgress(progressPercentage);

                }
            }
        }).start();



        // The loop has no exit condition. It checks the head of the queue once a second and
        // processes one entry per pass.
        while (true) {
            SystemClock.sleep(1000);
            //check queue first
            if (QueueHandler.shared.getFromQueue() != null) {
                try {
                    // getFromQueue returns the head without removing it. The entry stays queued
                    // until one of the outcome branches calls removeFromQueue.
                    QueueSystem queueSystem = QueueHandler.shared.getFromQueue();
                    String strDownloadURL = queueSystem.downloadUrl;
                    MagazineDetailDto magazineDetailDto = queueSystem.magazineDetailDto;
                    String downloadLocation = queueSystem.downloadLocation;

                    curDownloadId = magazineDetailDto.id;
                    String magazineId = magazineDetailDto.id + "/";
                    // All files for a magazine go into downloadLocation plus the id and a slash;
                    // for example "/d/" and id 12 give "/d/12/".
                    String location = downloadLocation + magazineId;
                    Intent localIntent = null;
                    progressPercentage = 1;
                    sendBroadCastToDownloadInProgress(1);
                    // During this first download a reported 10 shows as 11. The fixed values set
                    // afterwards (30, then 70, then 100) mark the stages.
                    File fileReturned = InternetUtility.downloadToFile(strDownloadURL, location, true, 30, new InternetUtility.DownlonLoadProgressListner() {
                        @Override
                        public void downloadUpdated(int progress) {
                            Log.d("mytag", "downloadUpdated: value 1+ :"+progress);

                            // While this file downloads, the value is progress + 1. A progress of
                            // 0 or below leaves it unchanged.
                            if(progress > 0){
                                progressPercentage = progress + 1;
                            }
                        }
                    });
                    progressPercentage = 30;
                    sendBroadCastToDownloadInProgress(30);
                    // A null result from the first download leads to the failure branch below,
                    // which logs "FAIL 4".
                    if(fileReturned != null) {
                        FileInputStream versionIS = null;
                        try {
                            versionIS = new FileInputStream(fileReturned);
                        } catch (FileNotFoundException e) {
                        }
                        String mainXML = null;
                        if (versionIS != null) {
                            try {
                                // The whole first file is read into a string for the XML parser. A
                                // read error leaves mainXML null and leads to the "FAIL 3" branch.
                                mainXML = IOUtils.toString(versionIS);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    versionIS.close();
                                } catch (IOException ex) {

                                }
                            }
                        }
                        if (mainXML != null) {
                            XMLHandler mainHandler = new XMLHandler(mainXML);
                            XMLObject mainNode = mainHandler.getXMLResult();
                            // The Version value is kept until the success branch, where it is
                            // written to version.txt.
                            Long version = mainNode.getChild("Version").getLongValue();
                            ArrayList<XMLObject> articles = mainNode.optChildren("Pages", null);
                            if (articles != null) {
                                // During the PDF download a reported 20 shows as 50. A null result
                                // here is only checked after all images and the article file have
                                // been fetched.
                                File pdfFile = InternetUtility.downloadToFile(CoreApiConstants.getMagazinePdfUrl(magazineDetailDto.id), location, true, 40, new InternetUtility.DownlonLoadProgressListner() {
                                    @Override
                                    public void downloadUpdated(int progress) {
                                        if(progress > 0){
                                            // While the PDF downloads, the value is progress + 30.
                                            progressPercentage = progress + 30;

                                        }
                                    }
                                });
                                sendBroadCastToDownloadInProgress(70);
                                int totalArticles = articles.size();
                                // The remaining 30 points are spread over the pages by the loop
                                // below.
                                progressPercentage = 70;
                                for (int aIndex = 0; aIndex < totalArticles; aIndex++) {
                                    XMLObject article = articles.get(aIndex);
                                    //download the thumbnail
                                    String thumbnail = article.getChild("Thumbnail").getStringValue();
                                    // A thumbnail is fetched only if a file with the same last
                                    // path segment is not already in the magazine folder, so a
                                    // retried download skips files it already has.
                                    File file = getCurrentFile(thumbnail, location);
                                    if (!file.exists()) {
                                        InternetUtility.downloadToFile(thumbnail, location, true);
                                    }
                                    // The step uses integer division. With 7 pages each adds 4,
                                    // ending at 98. With more than 30 pages the step is 0 and
                                    // progress stays at 70 until the final 100.
                                    sendBroadCastToDownloadInProgress(progressPercentage+=(30/totalArticles));
                                    XMLObject modules = article.getChild("Modules");
                                    ArrayList<XMLObject> modulesList = modules.getChildren();
                                    for (int moduleIndex = 0; moduleIndex < modulesList.size(); moduleIndex++) {
                                        XMLObject module = modulesList.get(moduleIndex);
                                        ArrayList<XMLObject> imagesModuleTypeList = module.optChildren("Images", null);
                                        if (imagesModuleTypeList != null) {
                                            for (int imageIndex = 0; imageIndex < imagesModuleTypeList.size(); imageIndex++) {
                                                XMLObject image = imagesModuleTypeList.get(imageIndex);
                                                String imageUrl = image.getChild("Location").getStringValue();
                                                Integer moduleId = module.getChild("ID").getIntegerValue();
                                                // For module ID 5 and location "/d/12/", images go
                                                // to "/d/12/modules/5/". A module without an ID puts
                                                // its images directly in the magazine folder.
                                                String moduleFolder = location + (moduleId != null ? "modules" + File.separator + moduleId : "") + File.separator;
                                                File downloadImage = getCurrentFile(imageUrl, moduleFolder);
                                                if (!downloadImage.exists()) {
                                                    InternetUtility.downloadToFile(imageUrl, moduleFolder);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The article file is fetched after all page assets. Its result,
                                // together with the PDF result, decides success below.
                                File articlesFile = InternetUtility.downloadToFile(CoreApiConstants.getMagazineArticleUrl(magazineDetailDto.id), location);
                                sendBroadCastToDownloadInProgress(100);

                                // The PDF, the article file and connectivity decide the outcome at
                                // this point. If either file is missing or no connection is found,
                                // the entry takes the failure path even though the other files
                                // were fetched.
                                if(pdfFile != null && articlesFile != null && InternetUtility.isInternetAvailable(this)){
                                    // version.txt records the Version value read from the first
                                    // file.
                                    String versionFilePath = downloadLocation + magazineDetailDto.id + File.separator + "version.txt";
                                    FileUtility.writeVersionFile(versionFilePath, version);
                                    String downloadCompletionUrl = CoreApiConstants.getMagazineDownloadUrl(this, magazineDetailDto.id);
                                    Log.d("mytag", "onHandleIntent: DownloadURL::"+downloadCompletionUrl);
                                    // An error from the completion call is only printed, so it
                                    // does not turn a finished download into a failure.
                                    try {
                                        InternetUtility.getServerResponse(downloadCompletionUrl);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    // Entries in this stored map are keyed "magazine_" plus the
                                    // id. The map is rewritten only when that key was actually
                                    // present.
                                    HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                                    currentDownloadList=savedHashMap;
                                    if(savedHashMap!=null){

                                        //CHECK IF ID EXISTS REMOVE AND SAVE IN FILE AGAIN
                                        if(savedHashMap.containsKey("magazine_" +magazineDetailDto.id)){
                                            currentDownloadList.remove("magazine_" +magazineDetailDto.id);

                                            FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                                        }
                                    }
                                    // The queue head is removed before the completion broadcast is
                                    // sent, so the next poll picks up the following entry.
                                    curDownloadId = -1;
                                    QueueHandler.shared.removeFromQueue();

                                    localIntent = new Intent();
                                    localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_COMPLETE);
                    /*
                     * Puts the status into the Intent
                     */
                                    localIntent.putExtra("download_object", magazineDetailDto);
                                    localIntent.putExtra("download_location", downloadLocation);
                                    localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                                    localIntent.setPackage(getPackageName());
                                    sendBroadcast(localIntent);
                                    // Resetting to 0 lets the ticker report 0 until the next
                                    // download sets 1.
                                    progressPercentage = 0;


                                }else {
                                    // Reached when the PDF or the article file is missing or no
                                    // connection is found. The downloaded files are left in place,
                                    // and the entry is moved to the failed list.
                                    Log.d("mytag", "onHandleIntent: DOWNLOAD FAIL 1 ");
                                    HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                                    currentDownloadList=savedHashMap;
                                    curDownloadId = -1;
                                    if (savedHashMap != null) {
                                        savedHashMap.remove("magazine_" + magazineDetailDto.id);
                                        FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                                    }


                                    QueueSystem failedQueueSystem = QueueHandler.shared.removeFromQueue();

                    /*
                    Added to failed list
                     */
                                    if (failedQueueSystem != null) {
                                        QueueHandler.shared.addToFailedDownloadList(failedQueueSystem);
                                    }
                                    localIntent = new Intent();
                                    localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                                    localIntent.setPackage(getPackageName());
                                    localIntent.putExtra("download_object", magazineDetailDto);
                                    localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                                    sendBroadcast(localIntent);
                                }


                            } else {
                                // Reached when the parsed XML has no Pages element.
                                Log.d("mytag", "onHandleIntent: DOWNLOAD FAIL 2");
                                HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                                currentDownloadList=savedHashMap;
                                curDownloadId = -1;
                                if (savedHashMap != null) {
                                    savedHashMap.remove("magazine_" + magazineDetailDto.id);
                                }
                                QueueSystem failedQueueSystem = QueueHandler.shared.removeFromQueue();

                    /*
                    Added to failed list
                     */
                                if (failedQueueSystem != null) {
                                    QueueHandler.shared.addToFailedDownloadList(failedQueueSystem);
                                    Log.d("mytag", "Added to FailedDownloadList ");
                                }
                                if (currentDownloadList != null) {
                                    FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                                }
                                localIntent = new Intent();
                                localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                                localIntent.setPackage(getPackageName());
                                localIntent.putExtra("download_object", magazineDetailDto);
                                localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // Reached when the first file could not be opened or read. Like the
                            // other failure branches, it removes the queue head before
                            // broadcasting failure.
                            Log.d("mytag", "onHandleIntent: DOWNLOAD FAIL 3");
                            HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                            currentDownloadList=savedHashMap;
                            curDownloadId = -1;
                            if (savedHashMap != null) {
                                savedHashMap.remove("magazine_" + magazineDetailDto.id);
                            }

                            QueueSystem failedQueueSystem = QueueHandler.shared.removeFromQueue();

                    /*
                    Added to failed list
                     */
                            if (failedQueueSystem != null) {
                                QueueHandler.shared.addToFailedDownloadList(failedQueueSystem);
                            }
                            if (currentDownloadList != null) {
                                FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                            }
                            localIntent = new Intent();
                            localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                            localIntent.setPackage(getPackageName());
                            localIntent.putExtra("download_object", magazineDetailDto);
                            localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                            sendBroadcast(localIntent);
                        }
                    }
                    else{
                        // Reached when the first download returned no file.
                        Log.d("mytag", "onHandleIntent: DOWNLOAD FAIL 4");
                        HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                        currentDownloadList=savedHashMap;
                        curDownloadId = -1;
                        if (savedHashMap != null) {
                            savedHashMap.remove("magazine_" + magazineDetailDto.id);
                        }

                        QueueSystem failedQueueSystem = QueueHandler.shared.removeFromQueue();

                    /*
                    Added to failed list
                     */
                        if (failedQueueSystem != null) {
                            QueueHandler.shared.addToFailedDownloadList(failedQueueSystem);
                        }
                        if (currentDownloadList != null) {
                            FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                        }
                        localIntent = new Intent();
                        localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                        localIntent.setPackage(getPackageName());
                        localIntent.putExtra("download_object", magazineDetailDto);
                        localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                        sendBroadcast(localIntent);
                    }

                }catch (Exception e){
                    // Any exception thrown in the block above ends here, including errors from the
                    // XML parsing and downloads.
                    Log.d("mytag", "onHandleIntent: DOWNLOAD FAIL 5");
                    HashMap<String, Integer> savedHashMap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
                    currentDownloadList=savedHashMap;
                    curDownloadId = -1;
                    QueueSystem failedQueueSystem = QueueHandler.shared.removeFromQueue();

                    /*
                    Added to failed list
                     */
                    if (failedQueueSystem != null) {
                        QueueHandler.shared.addToFailedDownloadList(failedQueueSystem);
                    }

                    if (currentDownloadList != null) {
                        // The magazine object declared inside the try block is out of scope here,
                        // so the id comes from the entry just taken off the queue.
                        currentDownloadList.remove("magazine_" + failedQueueSystem.magazineDetailDto.id);
                    }
                    if (currentDownloadList != null) {
                        FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
                    }
                    Intent localIntent = new Intent();
                    localIntent.setAction(DownloadReceiver.ACTION_DOWNLOAD_FAILED);
                    localIntent.setPackage(getPackageName());
                    localIntent.putExtra("download_object", failedQueueSystem.magazineDetailDto);
                    localIntent.putExtra(CoreConstant.TAG_CURRENT_PACKAGE, getPackageName());
                    sendBroadcast(localIntent);
                }
            }
        }
    }


    private File getCurrentFile(String strLocation, String location) {
        return new File(location + strLocation.substring(strLocation.lastIndexOf("/") + 1));
    }


}
