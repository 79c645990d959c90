/*
 * Each test opens CompanyInfoActivity with an "id" extra, waits until the company's data is on
 * screen, then reads views and taps them, taking the intent that each tap starts from
 * Robolectric's shadow of the activity. Ids 1 to 4 each name a company of the default data with a
 * different set of fields, so the joined texts of a tab can be compared with what that company
 * should show. The image viewer, SecondActivity, is checked both through the taps that open it and
 * when started on its own.
 */
package com.sybevan.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sybevan.stubs.api.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A company's profile, its contact, certificates and gallery tabs, and the image viewer. */
public class CompanyInfoTest extends AppTest {

    /**
     * Returns only once the title text is non-empty. The assertions that follow take this as the
     * sign that the company's response has been applied to the views.
     */
    static CompanyInfoActivity open(String id) {
        CompanyInfoActivity info = start(CompanyInfoActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> ((TextView) info.findViewById(R.id.textTitle)).getText().length() > 0);
        return info;
    }

    static String text(CompanyInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * Takes the intent off the activity's queue of started intents, or null if the click started
     * none. It does not wait, so it suits only clicks that start an activity at once.
     */
    static Intent tap(CompanyInfoActivity info, View view) {
        view.performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void theProfileTabShowsTheCompanyAndTabsChangeTitleAndMarker() {
        CompanyInfoActivity info = open("1");
        // The logo arrives through Picasso separately from the texts, so the test waits for its
        // drawable before comparing tab1.
        waitFor(() -> ((ImageView) info.findViewById(R.id.imgLogo)).getDrawable() != null);
        // The double space in the location and the spaces before the manager label are part of the
        // shown text, so they are kept in the expected string.
        assertEquals("نرم افزار نوین|تهران  تهران|  نام مدیر : سارا احمدی|طراحی نرم افزار برای شرکت های کوچک|برنامه نویسی، پشتیبانی و آموزش|",
                texts(info.findViewById(R.id.tab1)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.viewLine).getVisibility());
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        assertEquals("پروفایل", toolbar.getTitle().toString());
        ((TabHost) info.findViewById(R.id.tabHost)).setCurrentTab(2);
        assertEquals("گالری", toolbar.getTitle().toString());
        int accent = info.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) info.findViewById(R.id.tabView3).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) info.findViewById(R.id.tabView1).getBackground()).getColor());
    }

    @Test
    public void absentFieldsAreLeftOut() {
        CompanyInfoActivity none = open("2");
        // Company 2 has only a title. The 17 characters compared are the 13 of the title plus the
        // four separators of the empty text views after it, so views further down tab1 are not
        // checked.
        assertEquals("ساختمان سازان||||", texts(none.findViewById(R.id.tab1)).substring(0, 17));
        assertEquals(View.GONE, none.findViewById(R.id.LLinfo).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.LLservices).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.viewLine).getVisibility());
        // An empty contact tab shows one placeholder line for phones and one for addresses.
        assertEquals("هیچ شماره تماسی وجود ندارد|هیچ ادرسی وجود ندارد|", texts(none.findViewById(R.id.LLSVtab2)));

        // Company 3 has a province but no city, so the location shows the province alone. The info
        // block and the line come back while services stays hidden.
        CompanyInfoActivity provinceOnly = open("3");
        assertEquals("اصفهان", text(provinceOnly, R.id.textLocation));
        assertEquals(View.VISIBLE, provinceOnly.findViewById(R.id.LLinfo).getVisibility());
        assertEquals(View.GONE, provinceOnly.findViewById(R.id.LLservices).getVisibility());
        assertEquals(View.VISIBLE, provinceOnly.findViewById(R.id.viewLine).getVisibility());

        // Company 4 has a city and no province or manager. The manager view stays empty rather
        // than showing its label.
        CompanyInfoActivity cityOnly = open("4");
        assertEquals("کاشان", text(cityOnly, R.id.textLocation));
        assertEquals("", text(cityOnly, R.id.textNameAdmin));
        assertEquals(View.VISIBLE, cityOnly.findViewById(R.id.LLservices).getVisibility());
        // an address without a position has no map icon
        assertEquals(0, find(cityOnly.findViewById(R.id.LLSVtab2), ImageView.class).size());
    }

    @Test
    public void theContactTabDialsMapsBrowsesAndMails() {
        CompanyInfoActivity info = open("1");
        ViewGroup contact = info.findViewById(R.id.LLSVtab2);
        // The joined texts fix the order of the contact rows: phone entries, then address entries,
        // then website and email. The empty segments are text views with no text.
        assertEquals("دفتر مرکزی|02188001122||09120001122|دفتر مرکزی|تهران|تهران|خیابان ملاصدرا، پلاک ۱۲||تهران||میدان تجریش|http://novin.example|info@novin.example|",
                texts(contact));
        // The number is the first child of the first phone row; its click starts an intent whose
        // data is a tel: URI.
        assertEquals("tel:02188001122", tap(info, ((ViewGroup) contact.getChildAt(0)).getChildAt(0)).getDataString());

        // Child 2 is an address with a position, and its only ImageView is the map icon. Its
        // intent must resolve through the manifest to MapActivity, which the test then starts
        // itself with that same intent.
        Intent map = tap(info, find(contact.getChildAt(2), ImageView.class).get(0));
        assertEquals(MapActivity.class.getName(), info.getPackageManager().queryIntentActivities(map, 0).get(0).activityInfo.name);
        MapActivity mapActivity = start(MapActivity.class, map);
        // MapActivity's map field stays null until the activity has its map, so markers are read
        // only after this wait.
        waitFor(() -> mapActivity.map != null);
        assertEquals("دفتر مرکزی", mapActivity.map.markers.get(0).getTitle());
        assertEquals(35.7575, mapActivity.map.markers.get(0).getPosition().latitude, 1e-4);

        assertEquals("http://novin.example", tap(info, contact.getChildAt(4)).getDataString());
        // The mail tap starts a wrapping intent that carries the mail intent in EXTRA_INTENT. Its
        // scheme-specific part is the bare address.
        Intent mail = tap(info, contact.getChildAt(5)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@novin.example", mail.getData().getSchemeSpecificPart());

        // a website without a scheme opens no app: the website error toast shows
        ViewGroup noScheme = open("4").findViewById(R.id.LLSVtab2);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, as a device does, so the activity's error path runs. The finally
        // block turns it off again so later tests resolve intents as before.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            noScheme.getChildAt(1).performClick();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertEquals(info.getString(R.string.errorWebsite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCertificateCardOpensItsFullImageAndNoneShowsTheNoCertificateCard() {
        ViewGroup certificates = open("1").findViewById(R.id.LLSVtab4);
        assertEquals("گواهی کیفیت|استاندارد مدیریت کیفیت|", texts(certificates));
        // The card's context is the activity that inflated it, which is why the cast can hand tap
        // the activity whose started intents are read.
        Intent viewer = tap((CompanyInfoActivity) certificates.getContext(), certificates.getChildAt(0));
        assertEquals(SecondActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the certificate's full URL on the server and the certificate title as
        // its caption.
        assertEquals(ApiServer.SERVER + "/uploads/cert.png", viewer.getStringExtra("image"));
        assertEquals("گواهی کیفیت", viewer.getStringExtra("alt"));
        assertEquals("هیچ گواهینامه ای وجود ندارد|", texts(open("2").findViewById(R.id.LLSVtab4)));
    }

    @Test
    public void theGalleryShowsPicturesWithCaptionsThatOpenTheViewer() {
        CompanyInfoActivity info = open("1");
        GridView grid = info.findViewById(R.id.simpleGridView);
        assertEquals(4, grid.getAdapter().getCount());
        // A cell fresh from the adapter has its caption and image filled in later, hence the wait
        // on its joined text.
        View cell = grid.getAdapter().getView(0, null, grid);
        waitFor(() -> texts(cell).equals("دفتر|"));
        assertNotNull(find(cell, ImageView.class).get(0).getDrawable());
        // A null view still reaches the grid's item click listener with position 1, the second
        // picture.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(ApiServer.SERVER + "/uploads/pic_team.png", viewer.getStringExtra("image"));
        assertEquals("تیم ما", viewer.getStringExtra("alt"));
        // the last picture's alt is empty
        grid.performItemClick(null, 3, 3);
        assertEquals("", shadowOf(info).getNextStartedActivity().getStringExtra("alt"));
    }

    @Test
    public void theViewerShowsTheImageAndItsCaption() {
        SecondActivity viewer = start(SecondActivity.class,
                new Intent().putExtra("image", ApiServer.SERVER + "/uploads/pic_team.png").putExtra("alt", "تیم ما"));
        waitFor(() -> ((TextView) viewer.findViewById(R.id.textSecond)).getText().length() > 0);
        assertEquals("تیم ما", ((TextView) viewer.findViewById(R.id.textSecond)).getText().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.selectedImage)).getDrawable());
    }
}
