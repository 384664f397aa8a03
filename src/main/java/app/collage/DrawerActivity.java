/*
 * Home screen with a left navigation drawer. onCreate sizes the drawer to 80% of the screen width,
 * fills its header with the app version, and loads the fragment from createMainFragment into the
 * fragment container. The toolbar shows either a menu button that opens the drawer or a back
 * button. showFragment switches to back when it shows a fragment not yet added, and a back press
 * that pops the stack switches to menu again. Back presses close an open drawer first, then pop
 * fragments, then fall to the base activity.
 */
package app.collage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base2.BaseApp;
import app.base2.HomeBaseActivity;
import app.fragment.HomeFragment;
import app.util.AppUtils;

import com.google.android.material.navigation.NavigationView;

public class DrawerActivity extends HomeBaseActivity {

  protected DrawerLayout drawerLayout;

  /**
   * true shows the back button and hides the menu button, and false does the opposite; both
   * buttons are looked up inside the toolbar view.
   */
  private void updateDrawerIcon(boolean drawer) {
    View toolbar = findViewById(IdRes.toolbar);
    if (drawer) {
      toolbar.findViewById(IdRes.btn_menu).setVisibility(View.GONE);
      toolbar.findViewById(IdRes.btn_back).setVisibility(View.VISIBLE);
    } else {
      toolbar.findViewById(IdRes.btn_menu).setVisibility(View.VISIBLE);
      toolbar.findViewById(IdRes.btn_back).setVisibility(View.GONE);
    }
  }

  @Override
  protected void handleButton(int id) {
    // The menu button opens the drawer only when it is closed; every other id goes to the base
    // handler.
    if (id == IdRes.btn_menu) {
      if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
        drawerLayout.openDrawer(GravityCompat.START);
      }
    } else {
      super.handleButton(id);
    }
  }

  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
      // The icon is reset to menu on every pop, whatever remains on the stack.
      updateDrawerIcon(false);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    drawerLayout = findViewById(IdRes.drawer_layout);

    NavigationView navigationView = findViewById(IdRes.nav_view);
    if (navigationView != null) {
      int width = BaseApp.getScreenWidthOf(this);
      ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
      // For example, a 1080 px wide screen gives an 864 px drawer, and the header below gets 864 ×
      // 9 / 16 = 486 px.
      double drawerWidth = width * 0.8;
      layoutParams.width = (int) drawerWidth;
      navigationView.setLayoutParams(layoutParams);

      // The header keeps a 16:9 ratio of the drawer width
      RelativeLayout temp = (RelativeLayout) navigationView.getHeaderView(0);
      layoutParams = temp.getLayoutParams();
      layoutParams.height = (int) (drawerWidth * 9.0 / 16.0);
      temp.setLayoutParams(layoutParams);
      TextView version = temp.findViewById(IdRes.tv_version);
      version.setText(AppUtils.getPackageInfo(this).versionName);
      // Menu picks go through onMenuItemClick, which closes the drawer before the base handling.
      navigationView.setNavigationItemSelectedListener(this::onMenuItemClick);
    }

    Fragment fragment = createMainFragment();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(IdRes.fragment_container, fragment);
    fragmentTransaction.commit();
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    drawerLayout.closeDrawers();
    return super.onMenuItemClick(menuItem);
  }

  @Override
  protected void showFragment(Fragment fragment) {
    // Only a fragment not yet added switches the icon, so showing one that is already added keeps
    // the current button.
    if (!fragment.isAdded()) {
      updateDrawerIcon(true);
    }
    super.showFragment(fragment);
  }

  /**
   * Subclasses override this to put a different fragment in the container at start-up.
   */
  protected Fragment createMainFragment() {
    return new HomeFragment();
  }
}
