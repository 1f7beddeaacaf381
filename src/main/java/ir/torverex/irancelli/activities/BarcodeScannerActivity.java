/*
 * Runs a full-screen camera scanner and returns a barcode to the activity that started it. The
 * barcode must be CODE_128 and must be all digits, with a length in a range the caller supplies.
 * An accepted code goes back as the Barcode_Result extra with RESULT_OK, and the activity
 * finishes. onCreate builds the scanner view and reads the length limits. onResume attaches this
 * activity as result handler and starts the camera, and onPause stops it. A rejected scan shows a
 * message and resumes the preview so scanning goes on.
 */
package ir.torverex.irancelli.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.ui.UiUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScannerActivity extends TimedCallbackActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * Digit-count bounds taken from the launching intent; both stay 0 unless both length extras
     * are present.
     */
    private int minLength, maxLength;

    @Override
    public void handleResult(Result result) {
        boolean lengthValid;
        // Example: min 10 and max 13 build ^\d{10,13}$, which accepts 10 to 13 digits. Min 13 and
        // max 13 build ^\d{13}$, and so does max 13 with min 20.
        if(maxLength > minLength)       //Min and Max bar-code lengths are set by caller
            lengthValid = result.getText().matches("^\\d{" + minLength + "," + maxLength +"}$");
        else                            //maxLength <= minLength: exact length
            lengthValid = result.getText().matches("^\\d{"+ maxLength +"}$");

        // The format check and the length check must both pass before the activity returns a
        // result.
        if (result.getBarcodeFormat().equals(BarcodeFormat.CODE_128) && lengthValid) {
            Intent intent = new Intent();
            intent.putExtra("Barcode_Result", result.getText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            UiUtils.showMessage(scannerView, "بارکد غیرمجاز است.");
            // The preview is restarted with this activity as handler so the next barcode can be
            // read after a rejection.
            scannerView.resumeCameraPreview(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the view with autofocus, CODE_128 as its only format, and an aspect tolerance of
        // 0.5.
        if (scannerView == null) {
            scannerView = new ZXingScannerView(this);
            scannerView.setAutoFocus(true);

            List<BarcodeFormat> allowedFormats = new ArrayList<>();
            allowedFormats.add(BarcodeFormat.CODE_128);
            scannerView.setFormats(allowedFormats);

            scannerView.setAspectTolerance(0.5f);
        }

        Intent receivedIntent = getIntent();
        if(receivedIntent != null && receivedIntent.hasExtra("Barcode_Min_Length") && receivedIntent.hasExtra("Barcode_Max_Length")){
            minLength = receivedIntent.getIntExtra("Barcode_Min_Length", 0);
            maxLength = receivedIntent.getIntExtra("Barcode_Max_Length", 0);
        }

        setContentView(scannerView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Below Android M, camera permission is granted at install time. From M on, the camera
        // starts only once permission is held; otherwise no handler is attached and nothing is
        // scanned.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

}
