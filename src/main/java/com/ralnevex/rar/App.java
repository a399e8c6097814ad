/*
 * Application subclass that starts Firebase and the measurement SDK when the process starts and
 * stores itself in a static field returned by ctx(). It also holds shared lists, an external card
 * URI and a library load error flag for use by other components.
 */
package com.ralnevex.rar;

import android.app.Application;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.norviren.android.Norviren;
import com.norviren.android.NorvirenOptions;
import com.norviren.android.NorvirenPolicyEncryptor;

import java.util.ArrayList;

public class App extends Application {
  ArrayList fileList;
  ArrayList arcList;
  ArrayList arcListResult;
  public Uri extCardUri;
  public boolean libLoadError;

  private void initSDK() {
    //Norviren implementation
    FirebaseApp.initializeApp(this);

    // The options request device ID retrieval and policy data encrypted with AES; initialize must
    // run before getInstance and identifyUser.
    NorvirenOptions options =
            new NorvirenOptions.Builder(this)
                    .withDevKey("")
                    .attachFirebaseApp()
                    .enableRetrieveDeviceId()
                    .enablePolicyData()
                    .withPolicyEncryptor(
                            NorvirenPolicyEncryptor.AES
                    )
                    .build();

    Norviren.initialize(this, options);
    Norviren.getInstance().identifyUser();
  }

  @Override public void onCreate() {
    super.onCreate();
    try {
      initSDK();
    } catch (RuntimeException e) {
      // The measurement SDK refuses to start without its developer key; the app runs without it.
      android.util.Log.w("App", "Measurement SDK not started: "+e);
    }
    // Assigned after SDK setup, so ctx() returns null to anything it calls during initSDK.
    appContext=this;
  }

  private static App appContext;

  /**
   * Just return current context.
   */
  public static App ctx() {
    return appContext;
  }
}
