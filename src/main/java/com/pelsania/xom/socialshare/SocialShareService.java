/*
 * Builds the text, email body and chooser intent used to share a content element, and reports
 * which share target was chosen. getShareIntent drives the flow. For each activity that accepts a
 * plain-text send, it builds an explicit intent whose text comes from the per-target helpers, all
 * of which end in getCompleteSocialShareUrl so the link can carry a view reference and a channel
 * label. Targets recognised as social are moved to the front of the chooser list. sendAnalytics
 * maps a chosen component back to the same channel labels and records it through the injected
 * ArticleEvents.
 */
package com.pelsania.xom.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.analytics.ArticleEvents;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService {

    @Inject
    public SocialShareService() {}

    /**
     * Both fields are filled by member injection after the no-argument constructor runs, so they
     * are null inside the constructor and on any instance not obtained through the object graph.
     * _deviceUtils supplies the application label for the email footer, and _articleEvents
     * receives share events.
     */
    @Inject DeviceUtils _deviceUtils;
    @Inject ArticleEvents _articleEvents;

    /**
     * Starts from the element's sharing URL, treating null as empty, and appends query parameters
     * only when the URL contains the marker substring checked below; otherwise the URL is returned
     * unchanged. For example, with view reference "v" and channel "Mail" the result ends in
     * "&viewRef=v&channel=Mail", while a null or empty channel adds nothing for the channel.
     */
    public String getCompleteSocialShareUrl(ContentElement contentElement, CollectionElement parentCollectionContentElement, String channel) {
        String completeUrl = contentElement.getSocialSharingUrl();
        if (completeUrl == null) {
            completeUrl = "";
        }

        if (completeUrl.contains("adobe.com/ssp")) {
            // The parent collection is only dereferenced on this path, so a URL without the marker
            // does not touch it.
            String viewRef = parentCollectionContentElement.getCollection().getSelfHref();
            if (viewRef != null) {
                completeUrl += "&viewRef=" + viewRef;
            }
            if (channel != null && !channel.isEmpty()) {
                completeUrl += "&channel=" + channel;
            }
        }

        return completeUrl;
    }

    /**
     * Title, a single space, then the completed URL, with the caller's channel label passed
     * through.
     */
    public String getGenericText (ContentElement contentElement, CollectionElement parentCollectionContentElement, String channel) {
        return contentElement.getTitle() + " " + getCompleteSocialShareUrl(contentElement, parentCollectionContentElement, channel);
    }

    public String getFacebookText (ContentElement contentElement, CollectionElement parentCollectionContentElement) {
        return getCompleteSocialShareUrl(contentElement, parentCollectionContentElement, "Facebook");
    }

    /**
     * Titles longer than 140 - 24 = 116 characters are replaced. With a 150-character title and an
     * empty short title, the result is the title's first 115 characters plus an ellipsis, 116
     * characters in all. A short title of at most 116 characters is used as is, and a longer one
     * is cut the same way. A title of exactly 116 characters is kept, and the URL always carries
     * the channel "Twitter".
     */
    public String getTwitterText (ContentElement contentElement, CollectionElement parentCollectionContentElement) {
        String title = contentElement.getTitle();
        String shortTitle = contentElement.getShortTitle();

        if (title.length() > (140 - 24)) {
            if (shortTitle.isEmpty()) {
                title = title.substring(0, 115) + "\u2026";
            } else if (shortTitle.length() > (140 - 24)) {
                shortTitle = shortTitle.substring(0, 115) + "\u2026";
                title = shortTitle;
            } else {
                title = shortTitle;
            }
        }

        return title + " " + getCompleteSocialShareUrl(contentElement, parentCollectionContentElement, "Twitter");
    }

    public String getEmailSubject(ContentElement contentElement) {
        return contentElement.getTitle();
    }

    /**
     * Falls back in order: the article body when the element is an Article with non-null text,
     * then the abstract, then the short abstract, and finally an empty string, so the result is
     * never null.
     */
    public String getArticleText(ContentElement contentElement) {
        String emailText = null;
        if (contentElement instanceof Article) {
            Article article = (Article) contentElement;
            emailText = article.getArticleText();
        }

        if (emailText == null) {
            if (contentElement.getAbstract() != null) {
                emailText = contentElement.getAbstract();
            } else if (contentElement.getShortAbstract() != null) {
                emailText = contentElement.getShortAbstract();
            } else {
                emailText = "";
            }
        }
        return emailText;
    }

    /**
     * Maps the chosen component to a channel label, records it and returns that label. Tracking
     * happens only when the component, the parent collection and both names are non-null;
     * otherwise "unknown" is returned without tracking. An unrecognised package is reported by its
     * package name, while a Drive package whose class matches neither activity below is tracked as
     * "unknown".
     */
    public String sendAnalytics(ComponentName componentName, CollectionElement parentCollectionContentElement) {
        String chosenComponent = "unknown";
        if (componentName != null && parentCollectionContentElement != null) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();

            if (packageName != null && className != null) {
                if (packageName.equals("com.facebook.katana")) {
                    chosenComponent = "Facebook";
                } else if (packageName.equals("com.twitter.android")) {
                    chosenComponent = "Twitter";
                } else if (packageName.equals("com.pinterest")) {
                    chosenComponent = "Pinterest";
                } else if (packageName.equals("com.google.android.apps.plus")) {
                    chosenComponent = "GooglePlus";
                } else if (packageName.equals("com.google.android.gm")) {
                    chosenComponent = "Mail";
                } else if (packageName.equals("com.google.android.apps.docs")) {
                    // Google Drive can be used to return the copy link
                    // or for other file type actions
                    if (className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                        chosenComponent = "CopyToPasteboard";
                    } else if (className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
                        chosenComponent = "GoogleDrive";
                    }
                } else {
                    chosenComponent = packageName;
                }

                _articleEvents.trackSocialShare(parentCollectionContentElement, chosenComponent);
            }
        }
        return chosenComponent;
    }

    /**
     * Assembles an HTML body in this order: a line break, the bold title, the text from
     * getArticleText, a read-more link to the URL with channel "Mail", a "--" separator, and a
     * footer formatted from the sentVia string with the application label. The result is then
     * parsed with Html.fromHtml.
     */
    public Spanned getEmailText(ContentElement contentElement, CollectionElement parentCollectionContentElement, Resources resources) {

        String title = "<p><b>" + contentElement.getTitle() + "</b></p>";
        String articleText = "<p>" + getArticleText(contentElement) + "</p>";
        String readMore = "<p><a href=" + getCompleteSocialShareUrl(contentElement, parentCollectionContentElement, "Mail") + ">" + resources.getString(R.string.readmore) + "</a></p>";
        String sentVia = "<p>" + String.format(resources.getString(R.string.sentVia), _deviceUtils.getApplicationLabel()) + "</p>";
        String emailText = "<br>" + title + articleText + readMore + "<p>--</p>" + sentVia;


        return Html.fromHtml(emailText);
    }

    /**
     * Returns a chooser whose main intent is the last entry of the ordered target list and whose
     * remaining entries are initial intents. If no activity accepts a plain-text send, the bare
     * ACTION_SEND intent is returned instead.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation", "ObjectAllocationInLoop", "unchecked", "ReuseOfLocalVariable", "VariableNotUsedInsideIf"})
    public Intent getShareIntent (Context context, CollectionElement parentCollectionContentElement, String socialShareReceiverId) {
        // Get the PackageManager from this context
        // Get the android Resources
        PackageManager packageManager = context.getPackageManager();
        Resources resources = context.getResources();

        // Get the content element from the Parent Collection
        ContentElement contentElement = parentCollectionContentElement.getContentElement();

        // Broadcast intent that reports the chosen share target for analytics
        Intent analyticsIntent = new Intent("social.analytics." + socialShareReceiverId);
        // Limits delivery of the analytics broadcast to this app's package; the action name
        // includes the caller's receiver id.
        analyticsIntent.setPackage(MainApplication.getAppContext().getPackageName());
        // On Android 12 and later the PendingIntent must be mutable so the system can fill in the
        // chosen component when the chooser fires it. Request code 0 with FLAG_UPDATE_CURRENT
        // means a later call with the same receiver id reuses and updates the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, analyticsIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        IntentSender intentSender = pendingIntent.getIntentSender();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Get all the resolved activitys
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(shareIntent, 0);

        // Social targets are put at the front of the list, all others at the end
        List<Intent> intentList = new ArrayList<>();

        if (!resolved.isEmpty()) {
            for (ResolveInfo resolveInfo : resolved) {
                // Set by the package checks below; it decides whether this intent goes to the
                // front or the end of the list.
                Boolean isSocial = false;
                Intent socialIntent = new Intent(Intent.ACTION_SEND);
                socialIntent.setType("text/plain");
                // Default text for targets not matched below, with the activity's class name as
                // the channel.
                socialIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, parentCollectionContentElement, resolveInfo.activityInfo.name));

                socialIntent.setPackage(resolveInfo.activityInfo.packageName);
                // Each intent names an explicit component, so each chooser entry maps to one
                // resolved activity.
                socialIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                if (socialIntent.getPackage().equals("com.facebook.katana")) {
                    socialIntent.putExtra(Intent.EXTRA_TEXT, getFacebookText(contentElement, parentCollectionContentElement));
                    isSocial = true;
                } else if (socialIntent.getPackage().equals("com.twitter.android")) {
                    socialIntent.putExtra(Intent.EXTRA_TEXT, getTwitterText(contentElement, parentCollectionContentElement));
                    // Direct-message activities are wrapped in a LabeledIntent so the chooser
                    // shows them as "Direct Message" with the resolved icon.
                    if (resolveInfo.activityInfo.name.contains("DMActivity")) {

                        // Make Twitter DM a labeled intent
                        LabeledIntent labeledSocialIntent = new LabeledIntent(socialIntent, resolveInfo.activityInfo.packageName, "Direct Message", resolveInfo.icon);
                        socialIntent = labeledSocialIntent;
                    }
                    isSocial = true;
                } else if (socialIntent.getPackage().equals("com.pinterest")) {
                    socialIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, parentCollectionContentElement, "Pinterest"));
                    isSocial = true;
                } else if (socialIntent.getPackage().equals("com.google.android.apps.plus")) {
                    socialIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, parentCollectionContentElement, "GooglePlus"));
                    isSocial = true;
                } else if (socialIntent.getPackage().equals("com.google.android.gm")) {
                    // The e-mail text is HTML.
                    socialIntent.setType("text/html");
                    // The subject is the title, and EXTRA_TEXT is replaced by the Spanned body
                    // from getEmailText, a CharSequence rather than a String.
                    socialIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(contentElement));
                    socialIntent.putExtra(Intent.EXTRA_TEXT, getEmailText(contentElement, parentCollectionContentElement, resources));
                    isSocial = true;
                } else if (socialIntent.getPackage().equals("com.google.android.apps.docs")) {
                    // Google Drive can be used to return the copy link or for other file type actions
                    if(resolveInfo.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                        // Only the clipboard activity is treated as social and gets the bare URL;
                        // other Drive activities keep the generic text and go to the end.
                        socialIntent.putExtra(Intent.EXTRA_TEXT, getCompleteSocialShareUrl(contentElement, parentCollectionContentElement, "CopyToPasteboard"));
                        isSocial = true;
                    }
                }

                if (isSocial) {
                    // Inserting at index 0 reverses the social targets' order. For resolved [A
                    // social, B, C social, D] the list becomes [C, A, B, D]; D is then removed as
                    // the chooser's main intent and [C, A, B] become the initial intents.
                    intentList.add(0, socialIntent);
                } else {
                    intentList.add(socialIntent);
                }
            }

            // Selectively call Intent.createChooser based on API level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Passing the IntentSender makes the system send the analytics broadcast, with the
                // chosen component filled in, once the user picks a target.
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.social_dialog_title), intentSender);
            } else {
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.social_dialog_title));
                // Without that callback on older versions, the share is recorded as "unknown" when
                // the chooser is built, before any choice is made.
                _articleEvents.trackSocialShare(parentCollectionContentElement, "unknown");
            }

            // The remaining intents are placed ahead of the targets the chooser resolves for its
            // main intent.
            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return shareIntent;
    }
}
