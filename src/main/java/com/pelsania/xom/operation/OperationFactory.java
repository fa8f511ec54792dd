/*
 * Builds every operation the rest of the code runs and gives each one the same start-up sequence.
 * It constructs the operation with its arguments, plus some of this factory's own injected
 * collaborators for download and parse operations. It then injects the operation's fields through
 * the application ObjectGraph, calls postConstruct and attaches it to an owner model object.
 * Dagger builds the single instance through its adapter, which sets every package-private field
 * before any create method can run; a factory made with new would pass nulls to constructors and
 * throw NullPointerException at its first inject call. Two creators pass this factory itself into
 * the list they build, and one creator only injects its operation.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.articlemodel.parser.ArticleManifestXmlReader;
import com.pelsania.xom.articlemodel.parser.ArticleXmlReader;
import com.pelsania.xom.articlemodel.parser.FolioXmlReader;
import com.pelsania.xom.articlemodel.parser.ManifestJsonReader;
import com.pelsania.xom.auth.AuthenticationModel;
import com.pelsania.xom.collectionview.controller.ArticleViewUtils;
import com.pelsania.xom.collectionview.controller.LoadAtTarget;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.model.Article;
import com.pelsania.xom.model.Card;
import com.pelsania.xom.model.Collection;
import com.pelsania.xom.model.ContentElement;
import com.pelsania.xom.model.Entity;
import com.pelsania.xom.model.FilteredCollection;
import com.pelsania.xom.model.Layout;
import com.pelsania.xom.model.Publication;
import com.pelsania.xom.model.Purgeable;
import com.pelsania.xom.model.SharedResource;
import com.pelsania.xom.model.Tile;
import com.pelsania.xom.model.joins.ArticleSharedResource;
import com.pelsania.xom.model.joins.CollectionElement;
import com.pelsania.xom.model.joins.UnversionedReference;
import com.pelsania.xom.operation.article.ArticleDownloadAndParseOperation;
import com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationBucket;
import com.pelsania.xom.operation.article.ArticleDownloadAndParseOperationList;
import com.pelsania.xom.operation.article.ArticlePreDownloadOperation;
import com.pelsania.xom.operation.article.ArticleSharedResourcesDownloadOperationList;
import com.pelsania.xom.operation.article.ArticleUpdateAndDownloadOperationList;
import com.pelsania.xom.operation.article.ArticleUpdateOperationList;
import com.pelsania.xom.operation.article.ManifestJsonDownloadOperation;
import com.pelsania.xom.operation.article.ManifestJsonParseOperation;
import com.pelsania.xom.operation.article.ManifestXmlDownloadOperation;
import com.pelsania.xom.operation.article.ManifestXmlParseOperation;
import com.pelsania.xom.operation.article.RefreshProductIdsOperation;
import com.pelsania.xom.operation.article.SetArticleSharedResourcesOperation;
import com.pelsania.xom.operation.article.SharedResourceDownloadOperation;
import com.pelsania.xom.operation.article.SharedResourceDownloadOperationList;
import com.pelsania.xom.operation.article.SharedResourceJsonDownloadOperation;
import com.pelsania.xom.operation.article.SharedResourceJsonParseOperation;
import com.pelsania.xom.operation.article.SharedResourcesDownloadOperationBucket;
import com.pelsania.xom.operation.article.TileDownloadOperation;
import com.pelsania.xom.operation.article.TileSetDownloadedOperation;
import com.pelsania.xom.operation.collection.CollectionElementsDownloadOperationBucket;
import com.pelsania.xom.operation.collection.CollectionLoadElementsOperation;
import com.pelsania.xom.operation.collection.CollectionLoadMoreElementsOperation;
import com.pelsania.xom.operation.pinning.ClearPinFlagsOperation;
import com.pelsania.xom.operation.pinning.PinCollectionArticlesOperation;
import com.pelsania.xom.operation.pinning.PinCollectionBrowsePageOperation;
import com.pelsania.xom.operation.pinning.PinCollectionOperationList;
import com.pelsania.xom.operation.pinning.PinCollectionPagedChunksOperation;
import com.pelsania.xom.operation.pinning.SetPinInProgressOperation;
import com.pelsania.xom.operation.pinning.SetPinnedOperation;
import com.pelsania.xom.operation.pinning.SetPinnedWithErrorOperation;
import com.pelsania.xom.operation.pinning.UnpinCollectionOperation;
import com.pelsania.xom.operation.pinning.UpdatePinnedCollectionOperationList;
import com.pelsania.xom.operation.prefetch.PrefetchCardOperationList;
import com.pelsania.xom.operation.purge.AbstractPurgeOperation;
import com.pelsania.xom.operation.purge.ArticlePurgeOperation;
import com.pelsania.xom.operation.purge.CollectionPurgeOperation;
import com.pelsania.xom.operation.purge.SharedResourcePurgeOperation;
import com.pelsania.xom.operation.purge.UpdateAccessedTimeOperation;
import com.pelsania.xom.operation.refresh.CollectionRefreshOperation;
import com.pelsania.xom.operation.refresh.EntityRefreshOperation;
import com.pelsania.xom.operation.refresh.LayoutRefreshOperation;
import com.pelsania.xom.operation.refresh.SearchRefreshOperation;
import com.pelsania.xom.operation.update.CollectionUpdateCheckOperation;
import com.pelsania.xom.operation.update.CollectionVisibilityCheckOperation;
import com.pelsania.xom.operation.update.EntityUpdateCheckOperation;
import com.pelsania.xom.operation.update.PublicationUpdateCheckOperation;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.signal.collection.ISignalingPagedChunk;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.DownloadAndParseArticlesJsonOperation;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory {

	/**
	 * Every created operation is passed to this graph for field injection; it must be set before
	 * any create method runs.
	 */
	@Inject
	ObjectGraph _applicationGraph;
	
    /**
     * Passed together with _threadUtils and _settingsService to each download constructor here:
     * manifest XML and JSON, article pre-download, article download-and-parse, tile, shared
     * resource JSON and file, and browse-page pin.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    
    @Inject 
    ThreadUtils _threadUtils;
    
    /**
     * Given together with _streamFactory to the parse side: manifest XML and JSON parse, shared
     * resource JSON parse, and article download-and-parse.
     */
    @Inject 
    FileUtils _fileUtils;
    
    /**
     * Used only by createPinCollectionBrowsePageOperation.
     */
    @Inject 
    DeviceUtils _deviceUtils;
    
    @Inject 
    StreamFactory _streamFactory;
    
    /**
     * Together with _folioXmlReader and _articleViewUtils, used only by
     * createArticleDownloadAndParse.
     */
    @Inject
    ArticleXmlReader _articleXmlReader;
    
    @Inject
    FolioXmlReader _folioXmlReader;
    
    /**
     * Used only by createManifestXmlParse. The JSON reader below serves both manifest JSON parsing
     * and shared resource JSON parsing.
     */
    @Inject
    ArticleManifestXmlReader _manifestXmlReader;
    
    @Inject
    ManifestJsonReader _manifestJsonReader;
    
    /**
     * Passed to the tile, shared resource JSON, shared resource file and browse-page pin
     * operations. Its parameter slot differs between them: it comes after _threadUtils for the
     * first two and before it for the other two.
     */
    @Inject
    BackgroundExecutor _executor;
    
    @Inject
    SettingsService _settingsService;
    
    /**
     * Used only by the article download-and-parse list.
     */
    @Inject
    PreferencesService _preferencesService;
    
    /**
     * Used only by createManifestXmlParse.
     */
    @Inject
    DatabaseUtils _databaseUtils;
    
    @Inject
    ArticleViewUtils _articleViewUtils;
    
    /**
     * Used only by createPinCollectionArticlesOperation.
     */
    @Inject
    SignalFactory _signalFactory;
    
    /**
     * This sink and _collectionEvents are used only by createSearchRefreshOperation.
     */
    @Inject
    SearchEvents _searchEvents; 
    
    @Inject
    CollectionEvents _collectionEvents;
    
    //Default constructor used by dagger
    @Inject
	public OperationFactory()
    {
    	
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SignInOperation createSignIn(final AuthenticationModel authenticationModel, 
                                        final String username, 
                                        final String password,
                                        final String authToken)
    {
        // The credentials go only to the constructor; the owner model is attached last, after
        // injection and postConstruct.
        final SignInOperation operation = new SignInOperation(username, password, authToken);
        // Every creator here injects before calling postConstruct, so any injected field is
        // already set when postConstruct runs.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        // This uses the one-argument setOwner, unlike the (owner, true) form that most model-owned
        // operations here receive.
        operation.setOwner(authenticationModel);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SignOutOperation createSignOut(final AuthenticationModel authenticationModel)
    {
        // Needs nothing beyond its owner; otherwise it follows the same sequence as sign-in.
        final SignOutOperation operation = new SignOutOperation();
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(authenticationModel);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public ManifestXmlParseOperation createManifestXmlParse(final Article article)
    {
        // The only creator that passes _databaseUtils. It gets the article-manifest XML reader,
        // not the article reader used by download-and-parse.
        final ManifestXmlParseOperation operation = new ManifestXmlParseOperation(article, _fileUtils,
        		_databaseUtils, _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        // Owned by the same article it parses, with the flag set to true.
        operation.setOwner(article, true);
        return operation;
    }   
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public ManifestXmlDownloadOperation createManifestXmlDownload(final Article article, final Collection sharedResourcesCollection) throws IOException
    {
    	// The constructor may throw IOException, which propagates unchanged; in that case nothing
    	// is injected or owned and no operation is returned.
    	final ManifestXmlDownloadOperation operation = new ManifestXmlDownloadOperation(article, 
    				sharedResourcesCollection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }

    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public ArticlePreDownloadOperation createArticlePreDownload(final Article article, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
    	// Takes the same three collaborators as the manifest download, plus the caller's progress
    	// listener passed through as given.
    	final ArticlePreDownloadOperation operation = new ArticlePreDownloadOperation(article, progressListener, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public ArticleDownloadAndParseOperation createArticleDownloadAndParse(final Article article, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
    	// Receives the widest set of collaborators of any single operation here: download,
    	// threading, settings, file, stream, both XML readers and article view utilities.
    	final ArticleDownloadAndParseOperation operation = new ArticleDownloadAndParseOperation(article, progressListener,
    			_downloadManager, _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader,
    			_articleViewUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }    
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public TileSetDownloadedOperation createTileSetDownloadedOperation(final Article article, final Tile tile)
    {
    	final TileSetDownloadedOperation operation = new TileSetDownloadedOperation(article, tile); 
        _applicationGraph.inject(operation);
        operation.postConstruct();
        // The tile is the owner, not the article, although both go to the constructor;
        // createTileDownload does the same.
        operation.setOwner(tile, true);
        return operation;
    } 
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public TileDownloadOperation createTileDownload(final Article article, final Tile tile, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
    	// Here _executor follows _threadUtils; the shared resource download takes them in the
    	// reverse order, so each call must match its own constructor.
    	final TileDownloadOperation operation = new TileDownloadOperation(article, tile, progressListener, _downloadManager, _threadUtils, _executor, _settingsService); 
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(tile, true);
        return operation;
    } 
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public EntityRefreshOperation createEntityRefreshOperation(final Entity<?> entity)
    {
        // Because the entity is wildcard-typed, any Entity subtype can be refreshed, and the
        // entity also becomes its own operation's owner.
        final EntityRefreshOperation operation = new EntityRefreshOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public CollectionRefreshOperation createCollectionRefreshOperation(final Collection collection)
    {
    	// The plain refresh takes only the collection; compare createSearchRefreshOperation.
    	final CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);
    	_applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SearchRefreshOperation createSearchRefreshOperation(final Collection collection)
    {
        // Unlike createCollectionRefreshOperation, this also hands the search and collection event
        // sinks to the constructor.
        final SearchRefreshOperation operation = new SearchRefreshOperation(collection, _searchEvents, _collectionEvents);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public LayoutRefreshOperation createLayoutRefreshOperation(final Layout layout)
    {
    	final LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);
    	_applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(layout, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(final UnversionedReference<?> entity)
    {
        // The diamond infers the type argument from the wildcard reference, while the declared
        // return type stays raw.
        final EntityUpdateCheckOperation operation = new EntityUpdateCheckOperation<>(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(final UnversionedReference<Publication> publication)
    {
    	// The reference, not a loaded Publication, is both the constructor argument and the owner.
    	final PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(publication);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(publication, true);
        return operation;
    }  
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(final UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection, boolean forceVisibilityCheck)
    {
    	// Both booleans pass straight to the constructor; the factory itself never reads them.
    	final CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(collection, isTopLevelCollection, forceVisibilityCheck);
    	_applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(final UnversionedReference<FilteredCollection> collection)
    {
    	// Takes the same reference type as the update check but neither flag.
    	final CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(collection);
    	_applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
	public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(final ISignalingPagedChunk elements,
			final ISignalingPagedChunk.LoadMoreOption option) 
    {
        // Owned by the paged chunk being extended rather than by a collection.
        final CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(elements, option);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(elements, true);
        return operation;
    }
	
	/**
     * Lifecycle operation using helper pattern.
     */
	public CollectionLoadElementsOperation createCollectionLoadElementsOperation(final Collection collection,
			final LoadAtTarget loadAtTarget)
	{
		// The load target passes to the operation as given, and the collection is the owner.
		final CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadAtTarget);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setOwner(collection, true);
		return operation;
	}
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationList createArticleUpdateAndDownloadOperationList(
    	final Collection collection, final CollectionElement collectionElement,
    	final Article article, final boolean isPrefetch)  
    {
        // Returned as the OperationList base type. The article is the owner through the
        // one-argument setOwner, even though a collection and an element are passed as well.
        final ArticleUpdateAndDownloadOperationList operation = new ArticleUpdateAndDownloadOperationList(collection, collectionElement,
        		article, isPrefetch);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article);
        return operation;
    } 
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationList createArticleUpdateOperationList(final Article article, final Collection collection)  
    {
    	// The argument order is article then collection, both in this method and in the
    	// constructor.
    	final ArticleUpdateOperationList operation = new ArticleUpdateOperationList(article, collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationBucket createArticleDownloadAndParseOperationBucket(
    		final Article article, final CollectionElement collectionElement,
    		final boolean isPrefetch)
    {
    	// This method takes article then element, but the constructor takes element then article,
    	// so the order is swapped here to match.
    	final ArticleDownloadAndParseOperationBucket operation = new ArticleDownloadAndParseOperationBucket(
    			collectionElement, article, isPrefetch);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationList createArticleDownloadAndParseOperationList(
    	final Article article, final CollectionElement collectionElement,
    	final FileListDownloadOperation.DownloadTaskProgressListener progressListener, final boolean isPrefetch)  
    {
    	// Passes this factory itself into the list. This is also the only use of
    	// _preferencesService.
    	final ArticleDownloadAndParseOperationList operation = new ArticleDownloadAndParseOperationList(article,
    			collectionElement, progressListener, isPrefetch, _preferencesService, this);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Chooses the purge subclass from the runtime type, testing Article, then SharedResource, then
     * Collection. Any other type gets IllegalArgumentException, and a null purgeable gets
     * NullPointerException from getClass while the message is built.
     */
    public AbstractPurgeOperation createPurgeOperation(final Purgeable purgeable)
    {
        final AbstractPurgeOperation operation;
        if(purgeable instanceof Article)
        {
            operation = new ArticlePurgeOperation((Article) purgeable);
        }
        else if(purgeable instanceof SharedResource)
        {
            operation = new SharedResourcePurgeOperation((SharedResource) purgeable);
        }
        else if(purgeable instanceof Collection)
        {
            // The cast requires the Collection to be a FilteredCollection; any other Collection
            // throws ClassCastException before injection.
            operation = new CollectionPurgeOperation((FilteredCollection) purgeable);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled purgeable type "+purgeable.getClass().getSimpleName());
        }
        // All three branches share this start-up tail, with the purgeable itself as owner.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }
    
    /**
     * Any Purgeable is accepted with no type dispatch; the timestamp passes to the constructor
     * unchanged.
     */
    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(final Purgeable purgeable, final long lastAccessedTime)
    {
    	final UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, lastAccessedTime);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(final ContentElement<?> contentElement)
    {
        // Owned with the flag true, whereas the offers refresh below uses the one-argument
        // setOwner on the same kind of element.
        final RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(contentElement);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(contentElement, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public RefreshOffersOperation createRefreshOffersOperation(final ContentElement<?> contentElement)
    {
        final RefreshOffersOperation operation = new RefreshOffersOperation(contentElement);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(contentElement);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public PurchaseOperation createPurchaseOperation(final ContentElement<?> contentElement, 
                                                     final String productId,
                                                     final DpsActivity activity)
    {
        // The product id and activity go to the constructor; the content element, not the
        // activity, becomes the owner.
        final PurchaseOperation operation = new PurchaseOperation(contentElement, productId, activity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(contentElement, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public RefreshProductIdsOperation createRefreshProductIdsOperation(final Article article)
    {
        // The article whose product ids are refreshed is also the owner.
        final RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationList createArticleSharedResourcesDownloadOperationList(
    	final Article article, final CollectionElement collectionElement,
    	final FileListDownloadOperation.DownloadTaskProgressListener progressListener, final boolean isPrefetch)  
    {
    	// Same parameters as createArticleDownloadAndParseOperationList, but it receives neither
    	// the preferences service nor this factory.
    	final ArticleSharedResourcesDownloadOperationList operation = new ArticleSharedResourcesDownloadOperationList(article,
    			collectionElement, progressListener, isPrefetch);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }    
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(final Article article, final Collection sharedResourcesCollection) throws IOException
    {
    	// Same collaborators as the XML manifest download, but the owner is set with the
    	// one-argument form; the constructor's IOException propagates before injection.
    	final ManifestJsonDownloadOperation operation = new ManifestJsonDownloadOperation(article, sharedResourcesCollection, _downloadManager, _threadUtils, _settingsService);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public ManifestJsonParseOperation createManifestJsonParseOperation(final Article article)
    {
    	// Unlike the XML parse it gets no DatabaseUtils, and it uses the JSON reader that shared
    	// resource parsing also uses.
    	final ManifestJsonParseOperation operation = new ManifestJsonParseOperation(article, _fileUtils, _streamFactory, _manifestJsonReader);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(
    		final Collection collection, final Article article, final FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
    	// Collection comes first and article second; the article is the owner.
    	final SharedResourcesDownloadOperationBucket operation = new SharedResourcesDownloadOperationBucket(
    			collection, article, progressListener);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(final Collection collection,
    	final ArticleSharedResource articleSharedResource, final FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
    	// The owner is the join object linking article and resource, not the resource itself.
    	final SharedResourceDownloadOperationList operation = new SharedResourceDownloadOperationList(
    			collection, articleSharedResource, progressListener);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(articleSharedResource);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(
    		final Collection sharedResourcesCollection, final Article article, 
    		final SharedResource sharedResource) throws IOException
    {
    	// Both article and resource go to the constructor, but only the resource owns the
    	// operation. An IOException from the constructor skips injection.
    	final SharedResourceJsonDownloadOperation operation = new SharedResourceJsonDownloadOperation(
    			sharedResourcesCollection, article, sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(sharedResource, true);
    	return operation;
    }    
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(final SharedResource sharedResource)
    {
    	// Reuses the manifest JSON reader to parse shared resource JSON.
    	final SharedResourceJsonParseOperation operation = new SharedResourceJsonParseOperation(
    			sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(sharedResource, true);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(
    		final SharedResource sharedResource, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
    	// Here _executor comes before _threadUtils, the reverse of the JSON download above.
    	final SharedResourceDownloadOperation operation = new SharedResourceDownloadOperation(
    			sharedResource, progressListener, _downloadManager, _executor, _threadUtils, _settingsService);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(sharedResource, true);
    	return operation;
    }    
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public SetArticleSharedResourcesOperation createSetArticleSharedResourcesOperation(final Article article)
    {
    	// Only the article is passed, and that same article is the owner.
    	final SetArticleSharedResourcesOperation operation = new SetArticleSharedResourcesOperation(
    			article);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(article, true);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     * @throws IOException 
     */
    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(final FilteredCollection collection, 
    		final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
    	// The only creator that passes _deviceUtils; as in the shared resource download, _executor
    	// comes before _threadUtils.
    	final PinCollectionBrowsePageOperation operation = new PinCollectionBrowsePageOperation(
    			collection, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public PinCollectionOperationList createPinCollectionOperationList(final CollectionElement collectionElement,
    	final FilteredCollection collection)  
    {
    	// The list is owned by the collection through the one-argument setOwner, while the
    	// pin-state operations below use the flagged form.
    	final PinCollectionOperationList operation = new PinCollectionOperationList(collectionElement, collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection);
    	return operation;
    }
    
    /**
     * This method, the two pinned setters and clear-pin-flags each take only the collection and
     * are owned by it with the flag true; they differ only in which operation class they build.
     */
    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(final FilteredCollection collection)  
    {
    	final SetPinInProgressOperation operation = new SetPinInProgressOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    public SetPinnedOperation createSetCollectionPinnedOperation(final FilteredCollection collection)  
    {
    	final SetPinnedOperation operation = new SetPinnedOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(final FilteredCollection collection)  
    {
    	final SetPinnedWithErrorOperation operation = new SetPinnedWithErrorOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    public ClearPinFlagsOperation createClearPinFlagsOperation(final FilteredCollection collection) 
    {
    	final ClearPinFlagsOperation operation = new ClearPinFlagsOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    /**
     * The only pinning creator that passes _signalFactory.
     */
    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(final CollectionElement collectionElement,
    	final FilteredCollection collection)  
    {
    	final PinCollectionArticlesOperation operation = new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    /**
     * Takes only the collection, which is also the owner.
     */
    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(final FilteredCollection collection) 
    {
    	final PinCollectionPagedChunksOperation operation = new PinCollectionPagedChunksOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    /**
     * The collection to unpin is the only argument and the owner.
     */
    public UnpinCollectionOperation createUnpinCollectionOperation(final FilteredCollection collection)  
    {
    	final UnpinCollectionOperation operation = new UnpinCollectionOperation(collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection, true);
    	return operation;
    }
    
    /**
     * Both the new and the old collection go to the constructor, but only the new one owns the
     * list.
     */
    public UpdatePinnedCollectionOperationList createUpdatePinnedCollectionOperation(final CollectionElement collectionElement,
    	final FilteredCollection newCollection, final FilteredCollection oldCollection)  
    {
    	final UpdatePinnedCollectionOperationList operation = new UpdatePinnedCollectionOperationList(collectionElement,
    			newCollection, oldCollection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(newCollection);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationBucket createCollectionElementsDownloadOperationBucket(
    		final CollectionElement collectionElement,
    		final FilteredCollection collection)
    {
    	// Returned as the OperationBucket base type and owned by the collection.
    	final CollectionElementsDownloadOperationBucket operation = new CollectionElementsDownloadOperationBucket(
    			collectionElement, collection);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(collection);
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public OperationList createPrefetchCardOperationsList(final Card card)  
    {
    	// Like the article download-and-parse list, this receives this factory itself. The card's
    	// content element, not the card, becomes the owner.
    	final PrefetchCardOperationList operation = new PrefetchCardOperationList(card, this);
    	_applicationGraph.inject(operation);
    	operation.postConstruct();
    	operation.setOwner(card.getContentElement());
    	return operation;
    }
    
    /**
     * Lifecycle operation using helper pattern.
     */
    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
    	// The only creator that skips postConstruct and setOwner: the operation is returned
    	// injected but with no owner.
    	final DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();
        _applicationGraph.inject(operation);
    	return operation;
    }
}
