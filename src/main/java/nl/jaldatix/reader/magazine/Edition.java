package nl.jaldatix.reader.magazine;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.jaldatix.parser.XMLHandler;
import nl.jaldatix.parser.XMLObject;

/**
 * A downloaded edition: its id, its title and its pages, read from the index.xml in its folder.
 * Each page's thumbnail lies in that folder under the last part of its Thumbnail URL, where
 * DownloadService saved it. Without a readable index.xml the edition has no pages.
 */
public class Edition implements Parcelable {
    public long ID;
    public String Title = "";
    private final String folder;
    private final ArrayList<String> thumbnails = new ArrayList<>();

    public Edition(long id, String folder) {
        ID = id;
        this.folder = folder;
        try {
            XMLObject root = new XMLHandler(FileUtils.readFileToString(new File(folder, "index.xml"), "UTF-8")).getXMLResult();
            XMLObject title = root.getChild("Title");
            if (title != null) {
                Title = title.getStringValue();
            }
            for (XMLObject page : root.optChildren("Pages", new ArrayList<>())) {
                String url = page.getChild("Thumbnail").getStringValue();
                thumbnails.add(url.substring(url.lastIndexOf('/') + 1));
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d("mytag", "Edition: no index for " + folder + ": " + e);
        }
    }

    private Edition(Parcel in) {
        ID = in.readLong();
        Title = in.readString();
        folder = in.readString();
        in.readStringList(thumbnails);
    }

    public int getPageCount() {
        return thumbnails.size();
    }

    /** The thumbnail file of the page at this 0-based index, or null when there is no such page. */
    public String getMagazinePageThumb(Context context, int page) {
        return page >= 0 && page < thumbnails.size() ? new File(folder, thumbnails.get(page)).getPath() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(Title);
        dest.writeString(folder);
        dest.writeStringList(thumbnails);
    }

    public static final Creator<Edition> CREATOR = new Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };
}
