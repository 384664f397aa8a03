/*
 * Application start-up: after the base setup, it initialises premium state and then crash
 * reporting.
 */
package app.collage;

import app.donate.PremiumUtils;
import app.base2.BaseApp;
import app.util2.CrashReporter;

public class CollageApplication extends BaseApp {

  @Override
  public void onCreate() {
    super.onCreate();
    PremiumUtils.setup(this);
    CrashReporter.init(this);
  }
}
