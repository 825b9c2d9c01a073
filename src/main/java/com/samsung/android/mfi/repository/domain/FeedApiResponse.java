/*
 * Response shape for the banner feed: an error code and string plus a list of promotion entries,
 * with the public fields filled by the Retrofit converter.
 */
package com.samsung.android.mfi.repository.domain;

import java.util.List;

public class FeedApiResponse
{
    public int ErrCode;
    public String ErrString;
    public List<PromotionFeed> promotionfeed;

    /**
     * These classes are inner, not static, so creating one by hand needs an enclosing outer
     * instance.
     */
    public class PromotionFeed
    {
        public String CampaignId;
        public String Title;
        public String Image;
        public String RectangularImage;
        public String extra;
        public String AppLink;
        public String WebLink;

        public class AppLinkFeed
        {
            public String tizenWebLink;
            public String androidWebLink;
            public AndroidAppParameters androidAppParameters;


            public class AndroidAppParameters
            {
                public String packagename;
                public String parseuri;
                public String activityname;

            }
        }
    }



}
