/*
 * Reads the QR code the store's QR screen shows by decoding its bitmap with ZXing, so the tests
 * compare the encoded text rather than pixels. One test checks the first code, the spinner while
 * refreshing and the newer version it brings; the other captures the two MediaStore inserts that
 * saving makes and decodes the JPEG written to the first. Native graphics mode is needed so the
 * bitmaps hold real pixels to decode.
 */
package com.evdevio.prescription.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evdevio.prescription.store.activity.DownloadQRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J57-J59: the store's consultation QR code under 我的. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends StoreTestBase {

    /** The text of the QR code the screen shows, or null while it shows none. */
    private static String shown(DownloadQRCodeActivity qr) {
        // Before the code has loaded the image holds no BitmapDrawable, and null lets waitFor keep
        // polling.
        ImageView image = qr.findViewById(R.id.download_qr_image);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static String decode(Bitmap b) {
        // Copies the pixels row by row in ARGB form, the layout RGBLuminanceSource reads.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // A code that cannot be read fails the test with the decoder's exception as the cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void j57j58ShowsTheStoresCodeAndARefreshedOne() {
        // Opens the QR item under 我的 and takes the screen it starts.
        DownloadQRCodeActivity qr = next(myTab(R.id.my_qrcode_layout), DownloadQRCodeActivity.class);
        waitFor(() -> shown(qr) != null);
        // The first code is version 1 of the store's login page with company 201 and store 301.
        assertEquals("pages/account/login/index?companyId=201&storeId=301&v=1", shown(qr));
        ImageView spinner = qr.findViewById(R.id.download_qr_refurbish_img);

        qr.findViewById(R.id.download_qr_refurbish_btn).performClick();
        // The spinner animates while the refresh runs and is cleared once the new code is shown.
        assertNotNull(spinner.getAnimation());
        // Only the refurbish path makes a new version of the store's code.
        waitFor(() -> String.valueOf(shown(qr)).endsWith("v=2"));
        assertNull(spinner.getAnimation());
    }

    @Test
    public void j59SavesTheShownCodeToTheAlbum() {
        DownloadQRCodeActivity qr = next(myTab(R.id.my_qrcode_layout), DownloadQRCodeActivity.class);
        waitFor(() -> shown(qr) != null);
        // The album's first two images (Robolectric's MediaStore) are written to these streams.
        ShadowContentResolver album = shadowOf(qr.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream(), again = new ByteArrayOutputStream();
        // Each insert receives the next row id, so the first save writes to saved and the second
        // to again.
        album.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        album.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), again);
        click(qr, R.id.download_qr_save_btn);
        click(qr, R.id.download_qr_save_btn);
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        // Each of the two saves shows the same toast.
        assertEquals(2, ShadowToast.shownToastCount());
        List<ShadowContentResolver.InsertStatement> inserts = album.getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // Saved as JPEG under Pictures, through the MediaStore insert.
        assertEquals("Pictures", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // Decodes the bytes written for the first save; the same text shows the code survived JPEG
        // compression.
        Bitmap jpeg = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals("pages/account/login/index?companyId=201&storeId=301&v=1", decode(jpeg));
    }
}
