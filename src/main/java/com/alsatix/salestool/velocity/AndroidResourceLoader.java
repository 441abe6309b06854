/*
 * Velocity resource loader that reads templates from the Android app's assets. It uses a Resources
 * object that init takes from the runtime property "android.content.res.Resources", so that
 * property must be set and init must run before any stream is requested. Every template is
 * reported as unmodified, with a last-modified time of zero.
 */
package com.alsatix.salestool.velocity;

import android.content.res.Resources;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

import java.io.InputStream;

/**
 * Carrega os templates do Velocity dos assets do app (ex.: "template/print/order.html").
 */
public class AndroidResourceLoader extends ResourceLoader {

    private Resources resources;

    @Override
    public void init(ExtendedProperties configuration) {
        resources = (Resources) rsvc.getProperty("android.content.res.Resources");
    }

    @Override
    public InputStream getResourceStream(String name) throws ResourceNotFoundException {
        try {
            return resources.getAssets().open(name);
        } catch (Exception e) {
            // Any failure while opening the asset ends here, not only a missing file, and it
            // surfaces as ResourceNotFoundException with the name. The original cause is not
            // attached.
            throw new ResourceNotFoundException("Template não encontrado: " + name);
        }
    }

    @Override
    public boolean isSourceModified(Resource resource) {
        return false;
    }

    @Override
    public long getLastModified(Resource resource) {
        return 0;
    }
}
