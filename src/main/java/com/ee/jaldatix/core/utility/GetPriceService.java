/*
 * Each intent is handled on the IntentService's single worker thread, one after another. This
 * keeps the blocking kiosk request in Magazine.getMagazinePrice off the main thread, and the
 * answer travels back only through the Messenger.
 */
package com.ee.jaldatix.core.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

/**
 * Fetches the kiosk's price of the magazine in "download_object", sets it as its newPrice and
 * sends the magazine back through "messenger" with the caller's "id" and "imgid".
 */
public class GetPriceService extends IntentService {

    public GetPriceService() {
        super("GetPriceService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras are required: without them the cast or the send fails.
        MagazineDetailDto dto = (MagazineDetailDto) intent.getSerializableExtra("download_object");
        Messenger messenger = intent.getParcelableExtra("messenger");
        // Only newPrice changes; it becomes -1 when the kiosk gives no price.
        dto.newPrice = Magazine.getMagazinePrice(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), dto.id);
        Bundle data = new Bundle();
        data.putSerializable("download_object", dto);
        // Echoed back unchanged, or -1 when the intent lacked them.
        data.putInt("id", intent.getIntExtra("id", -1));
        data.putInt("imgid", intent.getIntExtra("imgid", -1));
        Message message = Message.obtain();
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.d("mytag", "GetPriceService: " + e);
        }
    }
}
