/*
 * Rebuilds the banner in owner.c each time it runs, choosing an ad source for the given key from
 * the owner's state. Nothing happens unless owner.c is non-null and owner.o is true. In each
 * building branch it stops the adapter held in owner.d, empties owner.c, gets a new adapter from
 * NetworkAdapterFactory and adds its view. When no branch applies, it hides owner.c and reports
 * error 5002.
 */
package com.igaworks.displayad.a;

import android.util.Log;
import android.view.View;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.DAErrorCode;

class BannerRunnable implements Runnable
{
  final a owner;
  private final String key;

  BannerRunnable(a owner, String key)
  {
    this.owner = owner;
    this.key = key;
  }

  public void run()
  {
    com.igaworks.displayad.common.k.a(this.owner.a, "runBanner()/isBannerRunning : " + this.owner.o, 2, false);

    if ((this.owner.c != null) && (this.owner.o))
      if (this.owner.i_2.b(this.key))
      {
        // owner.k_2 wraps back to 0 once it reaches the list size. For example, with 3 entries a
        // k_2 of 3 becomes 0 before the lookup.
        if (this.owner.k_2 >= this.owner.i_2.a(this.key).g().size())
          this.owner.k_2 = 0;

        // This lookup uses owner.j with the index, not this.key.
        String networkType = this.owner.i_2.a(this.owner.j, this.owner.k_2);

        if (this.owner.d != null) {
          this.owner.d.stopBannerAd();
        }

        this.owner.c.removeAllViews();
        this.owner.c.removeAllViewsInLayout();
        com.igaworks.displayad.common.k.a(this.owner.a, "runBanner()/networkName : " + networkType, 2, false);
        Log.i("TESTLAKE", "runBanner() - networkName : " + networkType);

        // When this check passes, the factory gets "IGAW" plus the network name. Otherwise the
        // name itself is the first argument, the second is empty, and access$6600 is called with
        // e.REQEUST.ordinal() before the view is made.
        if (this.owner.i_2.b(networkType, this.key))
        {
          Log.i("TESTLAKE", "runBanner() - server type = " + networkType);
          this.owner.d = NetworkAdapterFactory.getBannerAdapter("IGAW", networkType, this.key, this.owner.c);
          if (this.owner.d != null)
          {
            View bannerView = this.owner.d.makeBannerView(this.owner.b_3);
            // A view is added, and startBannerAd called, only when makeBannerView returns
            // non-null; on null, owner.c stays empty.
            if (bannerView != null)
            {
              this.owner.c.addView(bannerView);
              this.owner.d.startBannerAd(this.owner.b_3);
            }
          }
        }
        else
        {
          Log.i("TESTLAKE", "runBanner() - mediation type = " + networkType);
          this.owner.d = NetworkAdapterFactory.getBannerAdapter(networkType, "", this.key, this.owner.c);
          if (this.owner.d != null)
          {
            a.access$6600(this.owner, networkType, true, e.REQEUST.ordinal());
            View mediationView = this.owner.d.makeBannerView(this.owner.b_3);
            if (mediationView != null)
            {
              this.owner.c.addView(mediationView);
              this.owner.d.startBannerAd(this.owner.b_3);
            }
          }
        }
        // f() runs after both sub-branches, even when no adapter or view was produced.
        this.owner.f();
      }
      else if (this.owner.i_2.d(this.key, "Banner"))
      {
        if (this.owner.d != null) {
          this.owner.d.stopBannerAd();
        }
        this.owner.c.removeAllViews();
        this.owner.c.removeAllViewsInLayout();
        // This branch passes "IGAW" as both factory arguments and uses neither the index nor f().
        this.owner.d = NetworkAdapterFactory.getBannerAdapter("IGAW", "IGAW", this.key, this.owner.c);
        if (this.owner.d != null)
        {
          View unitView = this.owner.d.makeBannerView(this.owner.b_3);
          if (unitView != null)
          {
            this.owner.c.addView(unitView);
            this.owner.d.startBannerAd(this.owner.b_3);
          }
        }
      }
      else
      {
        // Neither branch matched, so the container is hidden and error 5002 goes to the listener if
        // one is set.
        if (this.owner.c != null) {
          this.owner.c.setVisibility(View.GONE);
        }
        if (this.owner.e_3 != null)
          this.owner.e_3.OnBannerAdReceiveFailed(new DAErrorCode(5002));
      }
  }
}
