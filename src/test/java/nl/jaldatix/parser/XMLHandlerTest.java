/*
 * Checks that XMLHandler parses an edition index into XMLObject trees the way DownloadService
 * reads them. The input covers a padded Thumbnail URL, which should come back trimmed, and a CDATA
 * Location, whose ampersand should be kept. It also includes a second module with an empty <ID/>
 * and no Images element.
 */
package nl.jaldatix.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaldatix.storyboardKIWI.TestApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class XMLHandlerTest {

    @Test
    public void readsAnIndexAsDownloadServiceDoes() {
        XMLObject index = new XMLHandler("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Edition><Version>2</Version><Pages>"
                + "<Page><Thumbnail> http://k/1001/thumb_1.png </Thumbnail><Modules><Module><ID>7</ID>"
                + "<Images><Image><Location><![CDATA[http://k/a&b.png]]></Location></Image></Images></Module>"
                + "<Module><ID/></Module></Modules></Page></Pages></Edition>").getXMLResult();

        assertEquals(Long.valueOf(2), index.getChild("Version").getLongValue());
        // For an element that is missing, optChildren with null as its second argument gives null.
        ArrayList<XMLObject> pages = index.optChildren("Pages", null);
        assertEquals(1, pages.size());
        assertEquals("http://k/1001/thumb_1.png", pages.get(0).getChild("Thumbnail").getStringValue());
        ArrayList<XMLObject> modules = pages.get(0).getChild("Modules").getChildren();
        assertEquals(Integer.valueOf(7), modules.get(0).getChild("ID").getIntegerValue());
        assertEquals("http://k/a&b.png", modules.get(0).optChildren("Images", null).get(0).getChild("Location").getStringValue());
        // A module without an id and without images: DownloadService then stores in the edition folder.
        assertNull(modules.get(1).getChild("ID").getIntegerValue());
        assertNull(modules.get(1).optChildren("Images", null));
    }
}
