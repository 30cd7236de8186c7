/*
 * Runs a single camera barcode decode through DecoratedBarcodeView and returns the decoded text to
 * the caller as an activity result. onCreate starts the one-shot decode. onResume and onPause
 * start and stop the camera along with the activity. The callback sets RESULT_OK and finishes on
 * the first usable read.
 */
package com.alrevik.kitapyurdulibrary.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scanner screen. The first barcode read is returned as the data of the result intent, and the
 * screen closes.
 */
public class BarcodeReaderActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Skips empty reads, and any read that arrives once finishing has begun, so the result
            // is set at most once.
            if (result == null || result.getText() == null || isFinishing()) {
                return;
            }
            // The text is wrapped as a Uri only to travel in the intent's data; for
            // "9786059110006" the caller gets the same digits back from getData().toString().
            setResult(RESULT_OK, new Intent().setData(Uri.parse(result.getText())));
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeView);
        barcodeView.setStatusText("Barkodu okutmak için çerçevenin içine getirin.");
        // decodeSingle asks the view for one result, unlike a continuous decode, so the callback
        // is not meant to repeat.
        barcodeView.decodeSingle(barcodeCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is opened here and released in onPause, so leaving the screen frees the
        // camera.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
