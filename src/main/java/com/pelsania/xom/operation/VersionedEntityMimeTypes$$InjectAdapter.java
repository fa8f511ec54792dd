/*
 * Dagger binding that supplies VersionedEntityMimeTypes. The true flag marks it as a singleton,
 * matching @Singleton, so the graph keeps one shared instance. The class has no injected fields,
 * so get() only calls the constructor.
 */
package com.pelsania.xom.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes>
        implements Provider<VersionedEntityMimeTypes> {

    public VersionedEntityMimeTypes$$InjectAdapter() {
        super("com.pelsania.xom.operation.VersionedEntityMimeTypes", "members/com.pelsania.xom.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
    }

    @Override
    public VersionedEntityMimeTypes get() {
        VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
        return result;
    }

}
