/*
 * Tests for PaymentOptions, opened with the extras PurchaseBalance hands it: price, supplierId,
 * supplierName, balanceEvent and discount. Options load from resource=paymentoptions and sit at
 * the row positions named SWISH, NETS, CARD and GIFT_CARD. Each test taps one option or lets one
 * open on its own, then checks what follows: a DisplayUrl page, a Swish payment request, the Play
 * Store, a login dialog, or a technical-problems dialog that leads back to MainActivity. setUp
 * resets StandIn and stores the LoginUrl path that both login and create-account buttons open.
 * installSwish makes the Swish package appear installed.
 */
package com.selnevo.solaflex.activities;

import static com.selnevo.solaflex.StandIn.ANNA;
import static com.selnevo.solaflex.StandIn.count;
import static com.selnevo.solaflex.StandIn.logIn;
import static com.selnevo.solaflex.StandIn.waitFor;
import static com.selnevo.solaflex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 3: the payment options of a balance product, and what each one opens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsTest {

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.prefs().edit().putString("LoginUrl", "/mobile-page/login").apply();
    }

    /**
     * Expected both as the package of the payment-request intent and in the Play Store link.
     */
    static final String SWISH_PACKAGE = "se.bankgirot.swish";

    /** Puts the Swish app on the phone. */
    static void installSwish() {
        PackageInfo info = new PackageInfo();
        info.packageName = SWISH_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SWISH_PACKAGE;
        // Without this package the Swish option offers the download instead of registering a
        // payment.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the screen with the extras PurchaseBalance gives it for a product. */
    static PaymentOptions open(String event, String price, String discount, int supplierId) {
        // Only supplierId is an int; the other extras are strings.
        return start(screen(PaymentOptions.class).putExtra("price", price).putExtra("supplierId", supplierId)
                .putExtra("supplierName", "").putExtra("balanceEvent", event).putExtra("discount", discount));
    }

    static PaymentOptions openFor200() {
        // Event 101 at 200 with no discount and supplier 0, the values a product chosen from every
        // supplier's list carries.
        return open("101", "200", "0", 0);
    }

    /**
     * Row positions in the order the four options are listed for these events.
     */
    static final int SWISH = 0, NETS = 1, CARD = 2, GIFT_CARD = 3;

    @After
    public void sentOverHttpsAlone() {
        assertEquals(List.of(), StandIn.cleartext());
    }

    @Test
    public void listsTheOptionsWithLogoBundledDrawableOrName() {
        logIn(ANNA);
        PaymentOptions screen = openFor200();

        ListView list = waitForRows(screen, 4);
        // Without a supplier the request carries the event and site=localhost; countrycode is
        // empty here.
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=paymentoptions&json=true&countrycode=&mobile="
                + ANNA + "&site=localhost&event=101"));
        // A null convertView makes the adapter build a fresh row.
        View swish = list.getAdapter().getView(SWISH, null, list);
        ImageView swishLogo = swish.findViewById(R.id.ivLogo);
        assertEquals(View.VISIBLE, swishLogo.getVisibility());
        // Swish shows a bundled drawable, so its product name is hidden.
        assertEquals(R.drawable.swish, shadowOf(swishLogo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, swish.findViewById(R.id.product).getVisibility());
        ImageView netsLogo = list.getAdapter().getView(NETS, null, list).findViewById(R.id.ivLogo);
        assertEquals(R.drawable.visa_master, shadowOf(netsLogo.getDrawable()).getCreatedFromResId());

        View card = list.getAdapter().getView(CARD, null, list);
        ImageView cardLogo = card.findViewById(R.id.ivLogo);
        // Card's logo is downloaded from /images/card-logo.bmp and only becomes visible once
        // loaded; the image served is 4 pixels wide.
        waitFor(() -> cardLogo.getVisibility() == View.VISIBLE);
        assertEquals(4, ((BitmapDrawable) cardLogo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, card.findViewById(R.id.product).getVisibility());
        assertTrue(StandIn.receivedContaining("/images/card-logo.bmp"));

        // Gift card has no logo, so the row shows its name instead.
        TextView giftCard = list.getAdapter().getView(GIFT_CARD, null, list).findViewById(R.id.product);
        assertEquals(View.VISIBLE, giftCard.getVisibility());
        assertEquals("Gift card", giftCard.getText().toString());

        // A row is reused for another option while its logo still downloads: it shows the other option alone.
        View reused = list.getAdapter().getView(CARD, null, list);
        list.getAdapter().getView(GIFT_CARD, reused, list);
        // A fresh Card row finishing its download shows that the first download has finished too;
        // by then the reused row must still show no logo.
        ImageView later = list.getAdapter().getView(CARD, null, list).findViewById(R.id.ivLogo);
        waitFor(() -> later.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reused.findViewById(R.id.ivLogo).getVisibility());
        assertEquals("Gift card", text(reused, R.id.product));
        // Rebinding the same view to Swish must hide the name left from Gift card.
        list.getAdapter().getView(SWISH, reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.product).getVisibility());
    }

    @Test
    public void anOptionWithAUrlOpensItsPage() {
        logIn(ANNA);
        PaymentOptions screen = openFor200();

        tap(waitForRows(screen, 4), CARD);
        Intent page = nextStarted(screen);
        assertStarted(DisplayUrl.class, page);
        // Card opens its page for the event in DisplayUrl, titled with the option's name.
        assertEquals("https://localhost/mobile-page/card-payment/event/101", page.getStringExtra("url"));
        assertEquals("Card", page.getStringExtra("title"));
        // Once a page opens, the list no longer accepts taps.
        assertTrue(!list(screen).isEnabled());
    }

    @Test
    public void aSingleOptionWithAUrlOpensAtOnceForALoggedInUser() {
        logIn(ANNA);
        // Event 201 from supplier 2 has one option with a URL, so it opens with no tap. The
        // request carries supplier=2.
        PaymentOptions screen = open("201", "300", "0", 2);

        Intent page = nextStarted(screen);
        assertStarted(DisplayUrl.class, page);
        assertEquals("https://localhost/mobile-page/card-payment/event/201", page.getStringExtra("url"));
        assertTrue(StandIn.receivedContaining("resource=paymentoptions&supplier=2&json=true"));
    }

    @Test
    public void notLoggedInASingleOptionGivesTheLoginDialog() {
        PaymentOptions screen = open("201", "300", "0", 2);

        AlertDialog dialog = waitForDialog(string(R.string.not_logged_in));
        // Without a login nothing opens until the dialog is answered; its negative button opens
        // LoginUrl titled as login.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent login = nextStarted(screen);
        assertStarted(DisplayUrl.class, login);
        assertEquals("https://localhost/mobile-page/login", login.getStringExtra("url"));
        assertEquals(string(R.string.login), login.getStringExtra("title"));
    }

    @Test
    public void notLoggedInATapGivesTheLoginDialogWhoseCreateAccountOpensTheLoginPage() {
        PaymentOptions screen = openFor200();

        tap(waitForRows(screen, 4), SWISH);
        AlertDialog dialog = waitForDialog(string(R.string.not_logged_in));
        assertEquals(string(R.string.create_account), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(string(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Create account opens the same LoginUrl page but keeps its own title, and no Swish
        // registration is sent.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent page = nextStarted(screen);
        assertEquals("https://localhost/mobile-page/login", page.getStringExtra("url"));
        assertEquals(string(R.string.create_account), page.getStringExtra("title"));
        assertEquals(0, count("mobile.php?resource=swishregister"));
    }

    @Test
    public void swishWithTheAppInstalledRegistersAndOpensTheSwishPaymentRequest() {
        logIn(ANNA);
        installSwish();
        PaymentOptions screen = openFor200();

        tap(waitForRows(screen, 4), SWISH);
        Intent swish = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, swish.getAction());
        assertEquals(SWISH_PACKAGE, swish.getPackage());
        Uri request = swish.getData();
        assertEquals("swish", request.getScheme());
        assertEquals("paymentrequest", request.getHost());
        assertTrue(request.getQueryParameter("token").startsWith("ST5001"));
        assertEquals("solaflex://com.selnevo.solaflex.receipt", request.getQueryParameter("callbackurl"));
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=swishregister&mobile=" + ANNA + "&productid=101&json=true"));
        assertEquals("5001", StandIn.prefs().getString("TicketOrderID", ""));
        long stored = Long.parseLong(StandIn.prefs().getString("TicketOrderIDDate", "0"));
        // The order date is stored as a millisecond string and must fall within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60_000);
    }

    @Test
    public void swishWithoutTheAppOffersTheDownload() {
        logIn(ANNA);
        PaymentOptions screen = openFor200();

        tap(waitForRows(screen, 4), SWISH);
        AlertDialog dialog = waitForDialog(string(R.string.thirdPartyAppRequired));
        assertEquals(string(R.string.downloadSwish), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + SWISH_PACKAGE, store.getDataString());
        assertEquals(0, count("mobile.php?resource=swishregister"));
    }

    @Test
    public void aSwishReplyThatIsNotOkShowsItsTitleAndMessage() {
        logIn(ANNA);
        installSwish();
        // Event 999 is the product the site refuses: its reply is not ok, so its own title and
        // message are shown and no order id is saved.
        PaymentOptions screen = open("999", "100", "0", 0);

        tap(waitForRows(screen, 4), SWISH);
        AlertDialog dialog = waitForDialog("Product not available");
        assertEquals("This product can no longer be bought. Choose another one.", message(dialog));
        assertEquals("", StandIn.prefs().getString("TicketOrderID", ""));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(screen));
    }

    /** The mend: a Swish registration whose request fails shows technical problems, not a crash. */
    @Test
    public void aFailedSwishRequestShowsTechnicalProblems() {
        logIn(ANNA);
        installSwish();
        PaymentOptions screen = openFor200();
        // Arms StandIn to break the next swishregister request before the tap.
        StandIn.call("/stand-in/break?resource=swishregister");

        tap(waitForRows(screen, 4), SWISH);
        waitFor(() -> technicalProblems(string(R.string.error_open_payment_option)) != null);
        // Two technical-problems dialogs show, one with the generic message and one with
        // couldNotOpenSwish. The count below shows the request was sent once, with no retry.
        AlertDialog dialog = technicalProblems(string(R.string.couldNotOpenSwish));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(screen));
        assertEquals(1, count("mobile.php?resource=swishregister"));
    }

    @Test
    public void aSwishReplyThatIsNotJsonShowsTechnicalProblems() {
        logIn(ANNA);
        installSwish();
        PaymentOptions screen = openFor200();
        // reply=text makes the swishregister reply arrive as something other than JSON.
        StandIn.call("/stand-in/break?resource=swishregister&reply=text");

        tap(waitForRows(screen, 4), SWISH);
        waitFor(() -> technicalProblems(string(R.string.error_open_payment_option)) != null);
        AlertDialog dialog = technicalProblems(string(R.string.error_open_payment_option));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(screen));
    }

    @Test
    public void netsOpensTheTerminalPage() {
        logIn(ANNA);
        PaymentOptions screen = open("102", "500", "50", 0);

        tap(waitForRows(screen, 4), NETS);
        Intent page = nextStarted(screen);
        assertStarted(DisplayUrl.class, page);
        // Event 102 at 500 with discount 50 goes through Nets. The terminal page URL takes
        // merchantId and transactionId from the netsregister reply, with language en_GB.
        assertEquals("https://localhost/terminal/default.aspx?merchantId=700123&transactionId=N5001&language=en_GB",
                page.getStringExtra("url"));
        assertEquals("Nets", page.getStringExtra("title"));
        // The page opens with a done button.
        assertTrue(page.getBooleanExtra("showDoneButton", false));
        assertTrue(StandIn.receivedContaining("/api/mobile.php?resource=netsregister&countrycode=&mobile=" + ANNA + "&productid=102"));
    }

    @Test
    public void aNetsReplyMissingItsFieldsShowsTechnicalProblems() {
        logIn(ANNA);
        // Event 999 makes netsregister answer without the fields the terminal URL needs.
        PaymentOptions screen = open("999", "100", "0", 0);

        tap(waitForRows(screen, 4), NETS);
        AlertDialog dialog = waitForDialog(string(R.string.technicalDifficulties));
        assertEquals(string(R.string.error_open_payment_option), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MainActivity.class, nextStarted(screen));
    }

    /** The mend: a Nets registration whose request fails, or whose reply is not JSON, shows technical problems. */
    @Test
    public void aFailedOrNonJsonNetsReplyShowsTechnicalProblems() {
        logIn(ANNA);
        // Each pass breaks netsregister differently: "none" fails the request and "text" returns a
        // reply that is not JSON.
        for (String reply : List.of("none", "text")) {
            StandIn.reset();
            StandIn.call("/stand-in/break?resource=netsregister&reply=" + reply);
            PaymentOptions screen = openFor200();

            tap(waitForRows(screen, 4), NETS);
            AlertDialog dialog = waitForDialog(string(R.string.technicalDifficulties));
            assertEquals(string(R.string.error_open_payment_option), message(dialog));
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertStarted(MainActivity.class, nextStarted(screen));
            // Checked per pass after a fresh reset: a single netsregister request, with no retry.
            assertEquals(1, count("mobile.php?resource=netsregister"));
            // Clears shown dialogs so the next pass cannot find this pass's dialog.
            org.robolectric.shadows.ShadowDialog.reset();
        }
    }

    @Test
    public void afterARecentPurchaseATapAsksWhetherToBuyAgain() {
        logIn(ANNA);
        // An earlier purchase of this user, paid and confirmed.
        StandIn.call("/api/mobile.php?resource=swishregister&mobile=" + ANNA + "&productid=101&json=true");
        StandIn.call("/stand-in/paid?ticket=5001");
        StandIn.call("/api/mobile.php?resource=checkmobilepayment&mobile=" + ANNA + "&paymentoption=Swish&dynamic=true&ticketorderid=5001");
        PaymentOptions screen = openFor200();

        ListView list = waitForRows(screen, 4);
        tap(list, CARD);
        // The question is matched by its message, so no title is given.
        AlertDialog question = waitForDialog(null);
        assertEquals("You bought balance a few minutes ago. Do you want to buy more?", message(question));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        click(question, DialogInterface.BUTTON_NEGATIVE);
        // Declining returns to MainActivity. Tapping another option asks again, and accepting goes
        // on to that option's page.
        assertStarted(MainActivity.class, nextStarted(screen));

        tap(list, NETS);
        click(waitForDialog(null), DialogInterface.BUTTON_POSITIVE);
        Intent page = nextStarted(screen);
        assertStarted(DisplayUrl.class, page);
        assertTrue(page.getStringExtra("url").startsWith("https://localhost/terminal/default.aspx?merchantId="));
    }

    /**
     * Returns the showing dialog whose title is technicalDifficulties and whose message matches,
     * or null while none does. String.valueOf keeps a missing title from failing the comparison.
     */
    static AlertDialog technicalProblems(String message) {
        return showing(dialog -> string(R.string.technicalDifficulties).equals(String.valueOf(shadowOf(dialog).getTitle()))
                && message.equals(message(dialog)));
    }
}
