/*
 * Connects OperationFactory to a Dagger 1 object graph. The linker must call attach before get or
 * injectMembers, because attach is what fills the binding fields; until then every one of them is
 * null. attach asks the linker for one binding per injected field, and getDependencies reports
 * those bindings so the graph can link them. get and injectMembers then copy one instance from
 * each binding into the matching package-private field of the factory. The eighteen bindings here
 * mirror the eighteen @Inject fields of OperationFactory, so a new field there needs a field, a
 * requestBinding call, a getDependencies entry and an assignment here.
 */
package com.pelsania.xom.operation;

import com.pelsania.xom.analytics.CollectionEvents;
import com.pelsania.xom.analytics.SearchEvents;
import com.pelsania.xom.articlemodel.parser.ArticleManifestXmlReader;
import com.pelsania.xom.articlemodel.parser.ArticleXmlReader;
import com.pelsania.xom.articlemodel.parser.FolioXmlReader;
import com.pelsania.xom.articlemodel.parser.ManifestJsonReader;
import com.pelsania.xom.collectionview.controller.ArticleViewUtils;
import com.pelsania.xom.configuration.SettingsService;
import com.pelsania.xom.downloadmanager.DpsDownloadManager;
import com.pelsania.xom.signal.SignalFactory;
import com.pelsania.xom.utils.DatabaseUtils;
import com.pelsania.xom.utils.DeviceUtils;
import com.pelsania.xom.utils.FileUtils;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.concurrent.BackgroundExecutor;
import com.pelsania.xom.utils.concurrent.ThreadUtils;
import com.pelsania.xom.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates an {@link OperationFactory} and injects its fields.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements Provider<OperationFactory>, MembersInjector<OperationFactory> {
    /**
     * Each field holds the linker's binding for one dependency, not the dependency itself; the
     * instance is only fetched through get() inside injectMembers.
     */
    private Binding<DpsDownloadManager> _downloadManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<ArticleXmlReader> _articleXmlReader;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ArticleManifestXmlReader> _manifestXmlReader;
    private Binding<ManifestJsonReader> _manifestJsonReader;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    /**
     * Requested first in attach and assigned first in injectMembers; the factory later uses this
     * graph to inject every operation it creates.
     */
    private Binding<ObjectGraph> _applicationGraph;

    public OperationFactory$$InjectAdapter() {
        // Both keys are built from the fully qualified class name, the members key with the
        // members/ prefix. Passing true marks the binding as singleton, which matches @Singleton
        // on OperationFactory, so the graph hands out one shared instance. OperationFactory.class
        // is the requiredBy value.
        super("com.pelsania.xom.operation.OperationFactory", "members/com.pelsania.xom.operation.OperationFactory", true, OperationFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
    	// Each key is the fully qualified type name. OperationFactory.class is named as the
    	// requester and the adapter's own class loader is passed to locate bindings. The unchecked
    	// casts from Binding<?> are why the method suppresses that warning.
    	_applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.pelsania.xom.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.pelsania.xom.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.pelsania.xom.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.pelsania.xom.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.pelsania.xom.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
        _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.pelsania.xom.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.pelsania.xom.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestXmlReader = (Binding<ArticleManifestXmlReader>) linker.requestBinding("com.pelsania.xom.articlemodel.parser.ArticleManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.pelsania.xom.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.pelsania.xom.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.pelsania.xom.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.pelsania.xom.utils.PreferencesService", OperationFactory.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.pelsania.xom.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.pelsania.xom.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.pelsania.xom.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.pelsania.xom.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.pelsania.xom.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    	// Every binding goes into the members-injection set and none into getBindings, because the
    	// factory takes nothing through its constructor; injectMembers needs all eighteen.
    	injectMembersBindings.add(_applicationGraph);
    	injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_articleXmlReader);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_manifestXmlReader);
        injectMembersBindings.add(_manifestJsonReader);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
    }

    @Override
    public OperationFactory get() {
        // The no-argument constructor leaves every field null. injectMembers fills them before the
        // instance is returned, so a caller of get never receives a factory that has not been
        // injected.
        final OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final OperationFactory object) {
    	// Each get() asks the dependency's binding for its instance. No assignment depends on
    	// another, but a binding that attach never set would throw NullPointerException here.
    	object._applicationGraph = _applicationGraph.get();
        object._downloadManager = _downloadManager.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._streamFactory = _streamFactory.get();
        object._articleXmlReader = _articleXmlReader.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._manifestXmlReader = _manifestXmlReader.get();
        object._manifestJsonReader = _manifestJsonReader.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._databaseUtils = _databaseUtils.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
    }
}
