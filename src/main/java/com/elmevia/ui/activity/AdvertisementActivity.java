/*
 * Full-screen splash that asks AdvertisementTask for an ad and then moves on to HomeActivity. The
 * observer decides the route. If the ad has a picture path, the picture is loaded and HomeActivity
 * follows two seconds after completion. If the path is empty, HomeActivity opens at once. On an
 * error, the message is logged and HomeActivity opens after two seconds. Every route finishes this
 * activity, so Back does not return to the splash.
 */
package com.elmevia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import io.reactivex.observers.DisposableObserver;

import com.elmevia.R;
import com.elmevia.data.entity.AdvertisementEntity;
import com.elmevia.request.AdvertisementTask;
import com.elmevia.util.ImageLoader;
import com.elmevia.util.Logger;

public class AdvertisementActivity extends AppCompatActivity {
    private ImageView adImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the ad image can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adver);
        adImage = (ImageView) findViewById(R.id.iv_adver);
        new AdvertisementTask().execute(new DisposableObserver<AdvertisementEntity>() {
            @Override
            public void onNext(AdvertisementEntity value) {
                showAd(value);
            }

            // A null or empty picture path counts as no ad: HomeActivity starts right away and
            // this activity finishes. That is the case the isFinishing check in onComplete relies
            // on.
            public void showAd(AdvertisementEntity value) {
                if(!TextUtils.isEmpty(value.getPicpath())){
                    ImageLoader.load(AdvertisementActivity.this,value.getPicpath(),adImage);
                }else{
                    startActivity(new Intent(AdvertisementActivity.this,HomeActivity.class));
                    AdvertisementActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("value====>"+e.getMessage());
                // The two-second delay keeps the splash on screen before moving on, even when the
                // request fails.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(AdvertisementActivity.this,HomeActivity.class));
                        AdvertisementActivity.this.finish();
                    }
                },2000);
            }

            @Override
            public void onComplete() {
                Logger.e("value====>");
                // Without an ad, showAd has already opened HomeActivity.
                if (isFinishing()) {
                    return;
                }
                // With an ad loaded, the delay gives the picture two seconds on screen before
                // HomeActivity replaces it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(AdvertisementActivity.this,HomeActivity.class));
                        AdvertisementActivity.this.finish();
                    }
                },2000);
            }
        },null);
    }
}
