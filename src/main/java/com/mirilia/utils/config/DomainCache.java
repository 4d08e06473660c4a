/*
 * Holds domain state for the whole process in static fields: a domain list, a default domain
 * created on first use, and an active domain that falls back to that default. It also holds a key
 * chooser. The getters create missing values on first call and the setters ignore null, so callers
 * never get a null list or a null active domain from here.
 */
package com.mirilia.utils.config;

import com.mirilia.model.Domain;

import java.util.ArrayList;
import java.util.List;

public class DomainCache
{
    private static String TAG = DomainCache.class.getSimpleName();


    private static List<Domain> domains;

    private static Domain defaultDomain = null;

    private static Domain activeDomain = null;

    /**
     * Chosen once, when the class is initialised, so ConfigFlags.init must already have run or the
     * marker flag still reads false.
     */
    private static final String publishableKey = ConfigFlags.getMarkerFileExists() ?
            "YOUR_TEST_PUBLISHABLE_KEY" : "YOUR_LIVE_PUBLISHABLE_KEY";

    private static final String TEST_KEY = "YOUR_TEST_PUBLISHABLE_KEY";

    public static synchronized Domain getDefaultDomain()
    {
        if(defaultDomain == null )
        {
            defaultDomain = Domain.createDefault();
        }
        return defaultDomain;
    }


    public static synchronized Domain getActiveDomain()
    {
        if(activeDomain == null )
        {
           activeDomain = getDefaultDomain();
        }
        return activeDomain;
    }


    public static synchronized void setActiveDomain(Domain activeDomain)
    {
        if(activeDomain != null)
            DomainCache.activeDomain = activeDomain;
    }

    public static synchronized List<Domain> getDomains()
    {
        if(domains == null )
        {
            domains = new ArrayList<Domain>();
        }
        return domains;
    }

    public static synchronized void setDomains(List<Domain> domains)
    {
        if(domains != null)
        {
            DomainCache.domains = domains;
        }
    }

    public static String selectKey(boolean useTest)
    {
        return useTest ? TEST_KEY : publishableKey;
    }

}
