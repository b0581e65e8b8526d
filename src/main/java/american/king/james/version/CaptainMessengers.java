/*
 * Runs the screen that buys ad removal. onCreate builds the view and, when the store's billing
 * service exists, a BillingProcessor that reports to this activity's callbacks. The buy button
 * stays disabled until onBillingInitialized, so a click reaches purchase only after billing is
 * ready. Each callback that finds the product owned marks it through setPurchased. Purchase
 * results come back through onActivityResult, and onDestroy releases the processor.
 */
package american.king.james.version;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Remove ads: buys product_id in the store. A purchase, or one restored from the store, stores
 * "isPurchased", which turns the ads off everywhere.
 */
public class CaptainMessengers extends BaseActivity implements BillingProcessor.IBillingHandler {

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private BillingProcessor billing;
    private TextView status;
    private Button buyButton;
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        appUtils.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.remove_ads_title);
        }
        analytics.trackScreen(this, "Remove ads");

        productId = getString(R.string.product_id);
        status = findViewById(R.id.adsStatus);
        buyButton = findViewById(R.id.buyButton);
        // Billing is null until created and not ready until onBillingInitialized; when the service
        // is unavailable, the button is never enabled.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.trackEvent(CaptainMessengers.this, "Remove ads", "Click", "Buy");
                billing.purchase(CaptainMessengers.this, productId);
            }
        });

        if (BillingProcessor.isIabServiceAvailable(this)) {
            // This activity is passed as the handler, so the billing events arrive in its callback
            // methods below.
            billing = new BillingProcessor(this, getString(R.string.license_key), getString(R.string.merchant_id), this);
        } else {
            status.setText(R.string.billing_unavailable);
        }
    }

    /**
     * The remote-settings code reads this flag and skips loading an interstitial once it is true.
     */
    private void setPurchased() {
        appUtils.getPreferences(this).edit().putBoolean("isPurchased", true).apply();
        status.setText(R.string.purchase_ok);
        buyButton.setEnabled(false);
    }

    @Override
    public void onBillingInitialized() {
        buyButton.setEnabled(true);
        // Refreshes the owned products from the store before isPurchased is checked, so a purchase
        // made earlier is found and the button is disabled again.
        billing.loadOwnedPurchasesFromGoogle();
        if (billing.isPurchased(productId)) setPurchased();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        analytics.trackEvent(this, "Remove ads", "Purchase", productId);
        setPurchased();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (billing.isPurchased(productId)) setPurchased();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        analytics.trackEvent(this, "Remove ads", "Error", String.valueOf(errorCode));
        status.setText(R.string.billing_unavailable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the purchase screen's result first. A result it does not claim, or
        // every result when billing is null, goes to the default handling.
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Billing stays null when the service was unavailable, so there is nothing to release.
        if (billing != null) billing.release();
        super.onDestroy();
    }
}
