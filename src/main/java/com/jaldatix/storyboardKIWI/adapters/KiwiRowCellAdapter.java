/*
 * Shows one horizontal row of magazine cells: each bind resets the cover to a default image, then
 * loads it by network URL when online or from the Picasso file cache when offline. The cell label
 * comes from checkDownloadingStatus, which hands off to setValidText. When no API price is held
 * yet, getUpdatedPrice fetches one, writes it into the shared MagazineDetailDto and posts a label
 * refresh to the main thread. Every tagged view carries "position,rowIndex", which the click
 * listener and the price callback both use to find the cell. setValidText shares the
 * previouslyDownloadedMagazines cache, which it refreshes only when a magazine's files are on
 * disk.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.constants.PicassoCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KiwiRowCellAdapter extends RecyclerView.Adapter<KiwiRowCellAdapter.KiwiRowCellAdapterViewHolder> {

  /**
   * Kept by reference, so changes the caller makes to this list show up at the next bind;
   * getItemCount treats null as empty.
   */
  List<MagazineDetailDto> articles;
  /**
   * Cache of magazines reported as downloaded; it starts empty and is replaced only by
   * updatePreviouslyDownloadedMagazines.
   */
  private List<MagazineDetailDto> previouslyDownloadedMagazines = new ArrayList<>();
  /**
   * Both font settings are read from CoreConstant once, when the adapter is built.
   */
  private boolean fontChangeManual = CoreConstant.FontChangeCore;
  private String[] fontsList = CoreConstant.FontsListCore;
  CellClickListner listner;
  int rowIndex;
  Context context;
  Map<String, String> mapper = new HashMap<String, String>();

  /**
   * rowIndex is only written into the cell tags. For position 3 and rowIndex 2 every tagged view in
   * that cell gets "3,2".
   */
  public KiwiRowCellAdapter(Context context, List<MagazineDetailDto> magazines, int rowIndex,
      CellClickListner listner) {
    this.articles = magazines;
    this.rowIndex = rowIndex;
    this.context = context;
    this.listner = listner;

  }

  /**
   * The font and background changes run once per created holder, not per bind, so recycled cells
   * keep them.
   */
  public class KiwiRowCellAdapterViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    TextView hlv_item_text_type, hlv_item_text_bg;
    ImageView imageview_bg;
    RelativeLayout relativeLayout_item;
    LinearLayout ll_download_or_not;

    public KiwiRowCellAdapterViewHolder(View view) {
      super(view);
      imageView = view.findViewById(R.id.list_item_hlv);
      hlv_item_text_type = view.findViewById(R.id.hlv_item_text_type);
      hlv_item_text_bg = view.findViewById(R.id.hlv_item_text_bg);
      imageview_bg = view.findViewById(R.id.imageview_bg);
      relativeLayout_item = view.findViewById(R.id.relativeLayout_item);
      ll_download_or_not = view.findViewById(R.id.ll_download_or_not);

      // textRegular reads fontsList[0], so the length check keeps an empty list from throwing
      // ArrayIndexOutOfBoundsException.
      if (fontChangeManual) {
        if (fontsList.length > 0) {
          textRegular(hlv_item_text_type);
          textRegular(hlv_item_text_bg);
        }
      }

      // check flag if remove background magazines

      RelativeLayout relativeLayoutMagazine = view.findViewById(R.id.rl_kiwi_magazine);

      if (KIWIConstants.RemoveBackgroundMagazines) {
        // Resource id 0 removes the background drawable.
        relativeLayoutMagazine.setBackgroundResource(0);

        // The cast needs imageView to sit in a RelativeLayout, otherwise it throws
        // ClassCastException; zeroing the margins lets the cover fill the space the background
        // used.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
      }
    }
  }

  @Override
  public KiwiRowCellAdapter.KiwiRowCellAdapterViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View view;

    // The holder looks up the same view ids whichever layout is inflated here.
    if (!KIWIConstants.EditiesFragmentOnlyImageCell) {
      view = inflater.inflate(R.layout.horizontal_listview_item, parent, false);
    } else {
      view = inflater.inflate(R.layout.horizontal_listview_item_only_image, parent, false);
    }

    return new KiwiRowCellAdapterViewHolder(view);
  }

  @Override
  public void onBindViewHolder(KiwiRowCellAdapter.KiwiRowCellAdapterViewHolder holder, int position) {
    // The background image's view id is replaced by the position, so the imageId passed on below
    // always equals position.
    holder.imageview_bg.setId(position);

    String imageUrl = articles.get(position).thumbnail;
    checkDownloadingStatus(articles.get(position), holder.hlv_item_text_type, holder.hlv_item_text_bg, holder.imageview_bg,
        null, holder.ll_download_or_not, position, holder.imageview_bg.getId());

    Log.d("mytag", "Count: " + rowIndex);
    // The label's tag must read "position,rowIndex" by the time the price callback runs; that
    // callback is posted to the main looper, so it runs after this bind returns.
    holder.hlv_item_text_type.setTag(position + "," + rowIndex);
    holder.imageView.setTag(position + "," + rowIndex);
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener gets the tapped cover view, whose tag tells it which position and row were
        // hit.
        listner.onCellClicked(v);
      }
    });
    holder.ll_download_or_not.setTag(position + "," + rowIndex);
    // For article id 42 the URL is imageUrl + "?ID=42&W=" + widthOfCoverImage + "&stamp=info".
    String url = CoreConstant.imageUrl + "?ID=" + articles.get(position).id +
        "&W=" + CoreConstant.widthOfCoverImage +
        "&stamp=" + "info";

    // Clears the previous cover from a recycled holder until Picasso delivers this one.
    holder.imageView.setImageResource(R.drawable.no_image_default);
    if (InternetUtility.isInternetAvailable(context)) {
      Picasso.with(context).load(url).into(holder.imageView);
    } else {
      // Offline, the cover is looked up in the file cache by the magazine id as a string, e.g.
      // "42".
      Picasso.with(context).load(PicassoCache.getFromFileCahce("" + articles.get(position).id)).into(holder.imageView);
    }
  }

  /**
   * Label order: a "magazine_<id>" key in the download map shows Downloading; otherwise
   * setValidText uses the API price if present, else the stored price, and fetches the API price
   * when online. Here id is the position and llv is null from onBindViewHolder.
   */
  private void checkDownloadingStatus(MagazineDetailDto magazineObj, TextView textView, TextView bg, ImageView iv, LinearLayout llv, final LinearLayout ll_download_or_not, int id, int imageId) {
    HashMap downloadMagazineHashmap = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
    if (downloadMagazineHashmap != null && downloadMagazineHashmap.containsKey("magazine_" + magazineObj.id)) {
      textView.setText(R.string.downloading);
    } else {
      // A newPrice of null or "-1" means no API price yet: e.g. "-1" shows the stored price now
      // and, when online, starts a fetch.
      if (magazineObj.newPrice != null && !magazineObj.newPrice.equals("-1")) {
        setValidText(magazineObj, true, textView, bg, iv, llv, ll_download_or_not, id, imageId);
      } else { // no API price yet, it is fetched on a background thread
        setValidText(magazineObj, false, textView, bg, iv, llv, ll_download_or_not, id, imageId);
        if (InternetUtility.isInternetAvailable(context)) {
          getUpdatedPrice(magazineObj, textView, bg, iv, llv, ll_download_or_not, id, imageId); // fetch the API price into newPrice and refresh the text
        }
      }
    }
  }

  /**
   * A fetched price is kept on the DTO itself, so a later bind of the same object finds newPrice
   * set and makes no second request.
   */
  private void getUpdatedPrice(final MagazineDetailDto magazineObj, final TextView textView, final TextView bg, final ImageView iv,
                               final LinearLayout llv, final LinearLayout ll_download_or_not, final int id, final int imgid) {
    Magazine.getMagazinePriceUsingThreadQueue(context, Core.getInstance().getCoreSetup().getVariableStoreMainKey(),
        magazineObj.id, magazineObj, new Magazine.OnGetMagazinePriceListener() {
          @Override
          public void onGetPrice(final String price, final MagazineDetailDto dto) {
            magazineObj.newPrice = price; // assign the new price to the magazineDetailDto object
            // Views may only be changed on the main thread, so the refresh is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                // The label is left alone once its holder shows another position.
                if ((id + "," + rowIndex).equals(textView.getTag())) {
                  setValidText(magazineObj, true, textView, bg, iv, llv, ll_download_or_not, id, imgid); // set the text via passing newPrice
                }
              }
            });
          }
        });
  }

  /**
   * A null list from FileUtility becomes an empty list, so the size checks in setValidText never
   * see null.
   */
  private void updatePreviouslyDownloadedMagazines() {
    List<MagazineDetailDto> downloadedMagazines = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
    previouslyDownloadedMagazines = (downloadedMagazines == null) ? new ArrayList<MagazineDetailDto>() : downloadedMagazines;
    Log.e("EditiesFragemnt", "previouslyDownloadedMagazines: " + previouslyDownloadedMagazines.size());
  }

  /**
   * <h>setValidText</h>
   * <p>
   * This method sets correct text based on downloading magazines, magazines , paid or not
   *
   * @param useApiPrice boolean to tell that price from newPrice not from price is used or not
   */
  private void setValidText(final MagazineDetailDto magazineObj, boolean useApiPrice, final TextView textView, final TextView bg,
                            ImageView iv, LinearLayout llv, final LinearLayout ll_download_or_not, int id, int imgid) {

    // With a null context or DTO the method changes nothing, not even the content description.
    if (context != null && magazineObj != null) {
      // Downloaded status needs index.xml and <id>.pdf in the magazine's folder; version.txt holds
      // the downloaded version.
      final String path = CoreConstant.getMagazineFolder(magazineObj.id);
      File indexFile = new File(path + "/index.xml");
      File pdfFile = new File(path + "/" + magazineObj.id + ".pdf");
      File readVersionTextFile = new File(path + "/version.txt");

      boolean coreIsMagazineDownloaded = false;

      // The cache is reloaded only when both files exist; otherwise the list from an earlier call
      // is checked as it stands.
      if (indexFile.exists() && pdfFile.exists()) {
        updatePreviouslyDownloadedMagazines();
      }

      Log.e("EditiesFragemnt", "previouslyDownloadedMagazines: aboveif" + previouslyDownloadedMagazines.size());

      // Linear scan by id; the cell counts as downloaded only when the files exist and its id is
      // in the cache.
      if (previouslyDownloadedMagazines.size() > 0) {
        for (MagazineDetailDto magazineDetailDto : previouslyDownloadedMagazines) {
          if (magazineObj.id == magazineDetailDto.id) {
            coreIsMagazineDownloaded = true;
            break;
          }
        }
      }

      //if it is downloaded.
      if (indexFile.exists() && pdfFile.exists() && coreIsMagazineDownloaded) {
        // version.txt is trimmed and parsed as an int. A missing, empty or partly written file
        // counts as version 0, which gives Update.
        String readVersionTxtFileText = "";

        // When the read returns null, the label and tint are left as they were.
        if (readVersionTextFile.exists()) {
          readVersionTxtFileText = FileUtility.readFromFile(readVersionTextFile);
        }
        int readingVersion = 0;
        if (readVersionTxtFileText != null) {
          try {
            readingVersion = Integer.parseInt(readVersionTxtFileText.trim());
          } catch (NumberFormatException e) {
            // readingVersion stays 0
          }

          // Example: a DTO version of 3 and a file holding "3\n" trim to 3, giving Read with
          // download_color; a file holding "2" gives Update with update_color.
          if (magazineObj.version == readingVersion) {
            if (textView != null) {
              textView.setText(context.getString(R.string.read));
              Log.d("btn_download", "setValidText: READ ");
            } else {
              textView.setText(context.getString(R.string.read));
              Log.d("btn_download", "setValidText: READ NULL ");
            }

            //change bg color

            if(iv != null)
            {
              iv.setColorFilter(context.getResources().getColor(R.color.download_color));
            }else{
              iv.setColorFilter(context.getResources().getColor(R.color.download_color));
            }
          } else {
            textView.setText(context.getString(R.string.update));
            iv.setColorFilter(context.getResources().getColor(R.color.update_color));
          }
        }
        Log.e("EditiesFragemnt", "version: " + readVersionTxtFileText);
      } else {
        // A cell that is not downloaded carries no Read or Update tint.
        iv.clearColorFilter();
        // The API price is used only when useApiPrice and CoreConstant.validateAPIPrices are both
        // true; e.g. useApiPrice true with validation off still shows magazineObj.price.
        String price = useApiPrice ? ((CoreConstant.validateAPIPrices) ? magazineObj.newPrice : magazineObj.price) : magazineObj.price;
        // Label choice: a price that checkNegative accepts gives the login-download text; one that
        // checkFree rejects gives Buy plus the formatted price; anything else gives Download.
        if (magazineObj.checkNegative(price)) {
          if (textView != null) {
            textView.setText(context.getString(R.string.download_login));
          } else {
            textView.setText(context.getString(R.string.download_login));
          }
        } else if (!magazineObj.checkFree(price)) {
          if (textView != null) {
            // setTextSize(float) uses sp units; only the Buy branch sets 12sp.
            textView.setTextSize(12f);
            if (textView != null) {
              textView.setText(context.getString(R.string.kiwi_home_buy) + " " + CommonUtility.getPriceWithCurrency(price));
            } else {
              textView.setText(context.getString(R.string.kiwi_home_buy) + " " + CommonUtility.getPriceWithCurrency(price));
            }
            Log.e("priceigs", textView.getText().toString());
          }
        } else {
          if (textView != null) {
            textView.setText(context.getString(R.string.download));
          } else {
            textView.setText(context.getString(R.string.download));
          }
        }


      }
      // The download area's accessibility description mirrors the final label text.
      ll_download_or_not.setContentDescription(textView.getText().toString());
      Log.d("btn_download", "setValidText: " + magazineObj.title + "::::" + textView.getText().toString());

    }

  }

  public interface CellClickListner {
    /**
     * The clicked view's tag holds "position,rowIndex" as set in onBindViewHolder.
     */
    void onCellClicked(View view);
    void checkDownloadingStatus(MagazineDetailDto magazineObj, TextView textView, TextView bg, ImageView iv, LinearLayout llv,
                                final LinearLayout ll_download_or_not, int id, int imgid);
  }

  @Override
  public int getItemCount() {
    return (articles == null) ? 0 : articles.size();
  }

  /**
   * Builds a new Typeface from the first asset path on each call, so two per created holder.
   */
  private void textRegular(TextView textView) {
    Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontsList[0]);
    textView.setTypeface(typeFace);
  }
}
