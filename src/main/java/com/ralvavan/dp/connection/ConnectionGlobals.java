/*
 * Holds shared constants, process-wide mutable settings and small enum converters for the
 * connection layer. getMarketID turns a store name into a market type code and falls back to
 * Google Play when the name is missing. IssueAvailability and ProductKind each convert a string or
 * an int code into a constant and return a default when nothing matches. IssueAvailability can
 * also render itself as a four-digit filter string. The private constructor keeps the class from
 * being instantiated, so everything is reached statically.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionGlobals {

	public enum CategoryItemsType {
		ISSUE,
		TITLE,
		SUBCATEGORY,
		ALL
	}
	
	/**
	 * Constructeur privé
	 */
	private ConnectionGlobals() {
		// nothing
	}
	
	/******************************************************************/
	/* Definition de la version de la librairie de communication
	/******************************************************************/
	public static final String DPCONNECTION_VERSION = "10";

	/******************************************************************/
	/* Definition des types de markets 
	/******************************************************************/	
    public static final String MARKET_TYPE_GOOGLE_PLAY = "2";
    public static final String MARKET_TYPE_AMAZON_APPSTORE = "4";

    public static final String APP_FACTORY_MARKET_GOOGLE = "google";

    public static final String APP_FACTORY_MARKET_AMAZON = "amazon";

    /**
     * This is a mutable static that starts as the Google Play code "2"; nothing in this class
     * reassigns it.
     */
    public static String MARKET_TYPE_ID = MARKET_TYPE_GOOGLE_PLAY;
    
    public static boolean MARKET_INN_APP_SANDBOX_MODE = false;

    @Nullable
    public static String getMarketID(@Nullable String appFactoryPublicMarket) {
        String marketID = null;
        if(!TextUtils.isEmpty(appFactoryPublicMarket)) {
            if(APP_FACTORY_MARKET_GOOGLE.equals(appFactoryPublicMarket)) {
                marketID = MARKET_TYPE_GOOGLE_PLAY;
            }
            else if(APP_FACTORY_MARKET_AMAZON.equals(appFactoryPublicMarket)) {
                marketID = MARKET_TYPE_AMAZON_APPSTORE;
            }
        }
        else {
            // Default is google play
            marketID = MARKET_TYPE_GOOGLE_PLAY;
        }
        return marketID;
    }
    
    /**
     * This is a mutable static list that is empty when the class loads; this class never fills it.
     */
    public static List<String> APPLICATION_LICENCE_TYPE = new ArrayList<String>();

    /******************************************************************/
	/* IssueAvailability
	/******************************************************************/
    public enum IssueAvailability {
    	// Issue can be in one of these states:
    	Unknown(0),
    	RemoveFromSale(1),
    	ComingSoon(2),
    	SoldOut(4),
        ReadyForSale(8),
        /**
         * All uses 21, and both getFilterCode and the int lookup match it by exact value rather
         * than by its bits.
         */
        All(21);
    	
    	private int _issueAvailability;
    	
    	IssueAvailability(int issueAvailability)
    	{
    		_issueAvailability = issueAvailability;
    	}

		public int getIssueAvailability() {
			return _issueAvailability;
		}
		
		/**
		 * Compares case-insensitively against the constant names, so "soldout" gives SoldOut.
		 * Unmatched text gives Unknown, and a null argument throws NullPointerException as soon as
		 * equalsIgnoreCase is called on it.
		 */
		public static IssueAvailability getIssueAvailability(String availabilityID)
		{
			IssueAvailability issueAvailabilityEnum = Unknown;
			
			if(availabilityID.equalsIgnoreCase("SoldOut"))
				issueAvailabilityEnum = SoldOut;
			else 
			if(availabilityID.equalsIgnoreCase("RemoveFromSale"))
				issueAvailabilityEnum = RemoveFromSale;
			else 
			if(availabilityID.equalsIgnoreCase("ComingSoon"))
				issueAvailabilityEnum = ComingSoon;
			else 
			if(availabilityID.equalsIgnoreCase("ReadyForSale"))
				issueAvailabilityEnum = ReadyForSale;
			else
			if(availabilityID.equalsIgnoreCase("All"))
				issueAvailabilityEnum = All;
			
			return issueAvailabilityEnum;
		}
		
		/**
		 * Only the single codes 1, 2, 4, 8 and 21 map to a constant. A combined value such as 12
		 * (ReadyForSale plus SoldOut) falls to default and yields Unknown.
		 */
		public static IssueAvailability getIssueAvailability(int availabilityID)
		{
			IssueAvailability issueAvailabilityEnum = Unknown;
			
			switch(availabilityID)
			{
				case 1:
					issueAvailabilityEnum = RemoveFromSale;
					break;
				case 2:
					issueAvailabilityEnum = ComingSoon;
					break;
				case 4:
					issueAvailabilityEnum = SoldOut;
					break;
				case 8:
					issueAvailabilityEnum = ReadyForSale;
					break;
				case 21:
					issueAvailabilityEnum = All;
					break;
				default:
					break;
			}
			
			return issueAvailabilityEnum;
		}
		
		// One digit per flag, from the highest bit (8) down to the lowest (1)
		public String getFilterCode()
		{
			String filter = "";
			// Only All itself yields "1111"; every other value is encoded flag by flag below.
			if (_issueAvailability == All.getIssueAvailability())
				filter = "1111";
			else
			{
				// Each flag is tested with a bitwise AND. ReadyForSale (8) gives "1000",
				// ComingSoon (2) gives "0010", and Unknown (0) gives "0000".
				boolean readyForSale = ((_issueAvailability & ReadyForSale.getIssueAvailability()) != 0);
				filter += (readyForSale?"1":"0");
				
				boolean soldOut = ((_issueAvailability & SoldOut.getIssueAvailability()) != 0);
				filter += (soldOut?"1":"0");
				
				boolean onSoon = ((_issueAvailability & ComingSoon.getIssueAvailability()) != 0);
				filter += (onSoon?"1":"0");
				
				boolean remove = ((_issueAvailability & RemoveFromSale.getIssueAvailability()) != 0);
				filter += (remove?"1":"0");
			}
			
			return filter;
		}
    }
    
    public enum ProductKind {
    	Issue(0),
    	Subscription(1),
    	Unknown(1000);
    	
    	private int _productKind;
    	private ProductKind(int productKind)
    	{
    		_productKind = productKind;
    	}
		public int getProductKind() {
			return _productKind;
		}
		
		/**
		 * The match is exact and case-sensitive. Only "ISSUE_PRODUCT" gives Issue; every other
		 * string, including an empty one, gives Subscription, so Unknown is never returned here. A
		 * null argument throws NullPointerException.
		 */
		public static ProductKind getProductKind(String productKind)
		{
			ProductKind kind = Unknown;
			
			if(productKind.contentEquals("ISSUE_PRODUCT"))
				kind = Issue;
			else
				kind = Subscription;
			
			return kind;
		}
		
		/**
		 * 0 gives Issue and 1 gives Subscription. Any other code, including Unknown's own 1000,
		 * reaches default and returns Unknown.
		 */
		public static ProductKind getProductKind(int productKind)
		{
			ProductKind kind = Unknown;
			
			switch(productKind)
			{
				case 0:
					kind = Issue;
					break;
				case 1:
					kind = Subscription;
					break;
				default:
					break;
			}
			
			return kind;
		}
    }
}
