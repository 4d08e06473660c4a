/*
 * Chooses the active domain in DomainCache and reports whether any network is connected.
 * selectBestDomain reads the marker flag from ConfigFlags. It then either installs a fixed domain
 * or scans the cached domain list for the smallest cache time. isNetworkAvailable is static and
 * asks the system ConnectivityManager.
 */
package com.mirilia.utils.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirilia.model.Domain;
import com.mirilia.utils.log.LogHelper;

public class NetworkManager
{
    private NetworkManager()
    {

    }

    private static NetworkManager instance = null;

    private int pendingCount;

    public static NetworkManager getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Picks the active domain: the fixed domain when the marker file exists,
     * otherwise the cached domain with the lowest cache time.
     */
    public void selectBestDomain()
    {
        if (ConfigFlags.getMarkerFileExists())
        {
            DomainCache.setActiveDomain(Domain.createDomain(true));
            return;
        }

        // An empty domain list leaves the active domain as it was.
        if (DomainCache.getDomains() == null || DomainCache.getDomains().size() == 0)
        {
           return;
        }

        if (DomainCache.getActiveDomain() == null || DomainCache.getDomains() == null || DomainCache.getDomains().size() == 0)
        {
            DomainCache.setActiveDomain(DomainCache.getDefaultDomain());
        }
        else
        {
            // Starts from the first entry and replaces it only on a strictly smaller cache time,
            // so ties keep the earlier domain; with cache times 50, 20, 20 the second entry wins.
            // Null entries after the first are skipped.
            Domain d = DomainCache.getDomains().get(0);
            for (int i =1; i < DomainCache.getDomains().size(); i++)
            {
                if (DomainCache.getDomains().get(i) == null)
                {
                    continue;
                }

                if(d.getCacheTime() > DomainCache.getDomains().get(i).getCacheTime() )
                {
                    d = DomainCache.getDomains().get(i);
                }
            }

            DomainCache.setActiveDomain(d);
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result=false;
        if (null == connectivity)
        {
            LogHelper.logInfo("NetWorkState", "Unavailabel");
        }
        else
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (null != info)
            {
                // Returns true at the first network in the CONNECTED state; with no manager, no
                // info array or no connected entry the result stays false.
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        LogHelper.logInfo("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return result;
    }
}
