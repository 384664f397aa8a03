/*
 * Picks a target activity and starts it. Without a "SplashScreen" class extra, the target is
 * HomeActivity in this package, the launch layout is shown and the launch follows after a delay.
 * With the extra, the splash layout is shown and storage and camera permissions must be granted
 * first. launchHome builds a fresh intent for a MAIN action or retargets the incoming intent, then
 * finishes.
 */
package app.collage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PermissionUtils;

public class SplashActivity extends AppCompatActivity {

    private Class<?> targetClass;

    private void launchHome() {
        Intent intent = getIntent();
        if (intent != null) {
            if ("android.intent.action.MAIN".equals(intent.getAction())) {
                intent = new Intent(this, targetClass);
            } else {
                intent.setClass(this, targetClass);
                // Replaces all flags on the reused intent with this single value.
                intent.setFlags(33554432);
            }
        } else {
            intent = new Intent(this, targetClass);
        }
        startActivity(intent);
        finish();
    }



    protected void checkPermissionsAndProceed() {
        if (!PermissionUtils.hasStoragePermission(this) || !PermissionUtils.hasCameraPermission(this)) {
            PermissionUtils.requestStorageAndCameraPermissions(this, true);
        } else {
            scheduleLaunch();
        }
    }

    protected void scheduleLaunch() {
        // Waits 100 ms; the no-argument Handler posts to the current thread's looper.
        new Handler().postDelayed(this::launchHome, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String homeActivityClassName = getPackageName() + ".HomeActivity";

        try {
            targetClass = (Class<?>) getIntent().getSerializableExtra("SplashScreen");

            if (targetClass == null) {
                // A missing class throws, and the catch only logs, so no layout is set and nothing
                // launches.
                targetClass = Class.forName(homeActivityClassName);
                setContentView(LayoutRes.activityLaunch);
                scheduleLaunch();
            } else {
                setContentView(LayoutRes.activitySplash);
                checkPermissionsAndProceed();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Proceeds only when both permissions are granted; otherwise the splash stays on screen.
        if (PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this)) {
            checkPermissionsAndProceed();
        }
    }


}
