/*
 * Maps a model Entity to the versioned media-type string that names its JSON representation. A
 * single instance is shared through injection, and the strings are public static fields that other
 * code can read directly. getMimeType picks the string by testing the entity's runtime type and,
 * for collections, whether the collection is a search.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.debug.log.DpsLog;
import com.pelsania.xom.debug.log.DpsLogCategory;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Banner;
import com.pelsania.xom.model.CardTemplate;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.Layout;
import com.pelsania.xom.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes {
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    public static String VIEW = "application/vnd.adobe.view+json; version=1";
    public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=1";
    public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    public static String ARTICLE = "application/vnd.adobe.article+json; version=1";
    public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER = "application/vnd.adobe.banner+json; version=1";
    public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    public static String SEARCH = "application/vnd.adobe.search+json; version=1";

    @Inject
    public VersionedEntityMimeTypes()
    {

    }

    /**
     * The types are tested in a fixed order and the first match wins, so if a type satisfied more
     * than one branch, the earlier one would decide. A null entity fails every instanceof test
     * and, like any unlisted type, logs an error and returns null; callers must handle null.
     * VIEW_ELEMENTS and PRODUCT_IDS are never returned here.
     */
    public String getMimeType(Entity entity)
    {
        String mimeType = null;
        if(entity instanceof Publication)
        {
            mimeType = PUBLICATION;
        }
        else if(entity instanceof Collection)
        {
            // For example, a Collection whose isSearch() is true gets SEARCH, while any other
            // Collection gets VIEW.
            if(((Collection) entity).isSearch())
            {
                mimeType = SEARCH;
            }
            else
            {
                mimeType = VIEW;
            }
        }
        else if(entity instanceof Layout)
        {
            mimeType = LAYOUT;
        }
        else if(entity instanceof Article)
        {
            mimeType = ARTICLE;
        }
        else if(entity instanceof Banner)
        {
            mimeType = BANNER;
        }
        else if(entity instanceof CardTemplate)
        {
            mimeType = CARD_TEMPLATE;
        }
        else
        {
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
        }
        return mimeType;
    }
}
