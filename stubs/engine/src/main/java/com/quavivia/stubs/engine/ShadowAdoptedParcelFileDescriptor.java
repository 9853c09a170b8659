/* Stand-in for the Android device under Robolectric: descriptors adopted from native code, which Robolectric does not provide. */
package com.quavivia.stubs.engine;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's file-backed descriptors, plus adopting a raw descriptor number (such as an engine
 * socket) and detaching it again, as a device does.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowAdoptedParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @RealObject
    private ParcelFileDescriptor parcel;
    private FileDescriptor adopted;

    @Implementation
    protected static ParcelFileDescriptor adoptFd(int fd) {
        FileDescriptor descriptor = new FileDescriptor();
        try {
            descriptorField().setInt(descriptor, fd);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ParcelFileDescriptor parcel = new ParcelFileDescriptor(descriptor);
        ((ShadowAdoptedParcelFileDescriptor) Shadow.extract(parcel)).adopted = descriptor;
        return parcel;
    }

    private static Field descriptorField() {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return adopted != null ? adopted : super.getFileDescriptor();
    }

    /** Gives the number back to its owner; this object no longer refers to it. */
    @Implementation
    protected int detachFd() {
        if (adopted == null) {
            throw new IllegalStateException("only an adopted descriptor can be detached here");
        }
        try {
            return descriptorField().getInt(adopted);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            adopted = null;
            ((android.util.CloseGuard) ReflectionHelpers.getField(parcel, "mGuard")).close();
        }
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        // Unlike Android, where close() also closes an adopted number, an adopted descriptor stays
        // open here until its owner closes it.
        if (adopted == null) {
            super.close();
        }
    }
}
