package com.pelsania.xom.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.joins.ArticleSharedResource;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedResourceUtils {

    @Inject
    public SharedResourceUtils() {
    }

    /**
     * Checks given URI for match in the sym links for given article.  If a match is found, a converted URI is returned
     * that represents the file URI corresponding to the {@code to} symbolic link.
     * @param article Article
     * @param uri URI to be converted
     * @return Either {@code uri} if no conversion found, or a converted {@link android.net.Uri}
     */
    public Uri convertArticleSharedResourceUri(Article article, Uri uri) {
        Uri res = uri;

        // Only file URIs are rewritten; any other scheme is returned unchanged.
        if (UriUtils.isFileUri(uri)) {
            List<ArticleSharedResource> articleSharedResources = article.getArticleSharedResources();

            if (articleSharedResources != null && !articleSharedResources.isEmpty()) {
                String strUri = uri.toString();

                for (ArticleSharedResource articleSharedResource : articleSharedResources) {
                    Uri symbolicLinkFrom = Uri.fromFile(articleSharedResource.getSymbolicLinkFrom());
                    Uri symbolicLinkTo = Uri.fromFile(articleSharedResource.getSymbolicLinkTo());

                    // Plain prefix test on the URI text, so a "from" of /a also matches /ab; the
                    // first match in list order wins.
                    if (strUri.startsWith(symbolicLinkFrom.toString())) {
                        // replace() swaps every occurrence of the prefix text, not only the
                        // leading one.
                        res = Uri.parse(strUri.replace(symbolicLinkFrom.toString(), symbolicLinkTo.toString()));
                        break;
                    }
                }
            }
        }

        return res;
    }

    public String getMimeType(String url) {
        String type = null;

        // For a URL with no recognizable extension this may yield an empty string, which then maps
        // to no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
