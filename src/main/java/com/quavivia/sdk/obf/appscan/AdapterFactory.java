/*
 * Reflective helper that creates objects of a class, found by Class or by name, without knowing
 * its constructor at compile time. on() wraps the class itself as target. newInstance() picks a
 * declared constructor that fits the runtime argument types, makes it callable, invokes it and
 * wraps the new object together with its declaring class. Lookup first tries an exact parameter
 * match, then falls back to any constructor whose parameters accept the arguments, taking the most
 * specific one. Reflective failures surface as the unchecked ReflectionException.
 */
package com.quavivia.sdk.obf.appscan;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdapterFactory {
    /**
     * The wrapped value is the class itself after on(), or the created object after newInstance();
     * equals, hashCode and toString all delegate to it.
     */
    private final Object target;
    private final Class<?> type;

    /**
     * Used by on(), where the class serves as both the type and the target.
     */
    private AdapterFactory(Class<?> type) {
        this(type, type);
    }

    private AdapterFactory(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static AdapterFactory on(Class<?> clazz) throws ReflectionException {
        return new AdapterFactory(clazz);
    }

    public static AdapterFactory on(String className) throws ReflectionException {
        return on(forName(className));
    }

    /**
     * Whatever the reflective call throws, including a failure inside the constructor body, is
     * rethrown as ReflectionException.
     */
    private AdapterFactory construct(Constructor<?> constructor, Object... args) {
        try {
            return new AdapterFactory(constructor.getDeclaringClass(), accessible(constructor).newInstance(args));
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * A public member of a public class is returned untouched; anything else gets
     * setAccessible(true), so private or package-private constructors can be invoked. Null passes
     * through.
     */
    private <T extends AccessibleObject> T accessible(T accessible) {
        if (accessible == null) {
            return null;
        } else {
            if (accessible instanceof Member) {
                Member member = (Member)accessible;
                if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                    return accessible;
                }
            }

            if (!accessible.isAccessible()) {
                accessible.setAccessible(true);
            }

            return accessible;
        }
    }

    /**
     * Sorts the most specific constructor first: at the first differing parameter, a constructor
     * whose type can accept the other's goes after it. For (Object) and (String), Object is
     * assignable from String, so (String) comes first. Every candidate has the argument count, so
     * both parameter arrays have the same length.
     */
    private void sortConstructors(List<Constructor<?>> consts) {
        Collections.sort(consts, new Comparator<Constructor<?>>() {
            public int compare(Constructor<?> o1, Constructor<?> o2) {
                Class<?>[] types1 = o1.getParameterTypes();
                Class<?>[] types2 = o2.getParameterTypes();
                int len = types1.length;

                for(int i = 0; i < len; ++i) {
                    if (!types1[i].equals(types2[i])) {
                        return wrapPrimitive(types1[i]).isAssignableFrom(wrapPrimitive(types2[i])) ? 1 : -1;
                    }
                }

                return 0;
            }
        });
    }

    /**
     * Arity must match exactly. A null argument, recorded as NullType, fits any parameter, and
     * both sides are boxed so an Integer argument fits an int parameter.
     */
    private boolean isApplicable(Class<?>[] cls, Class<?>[] argsCls) {
        if (cls.length != argsCls.length) {
            return false;
        } else {
            for(int i = 0; i < argsCls.length; ++i) {
                if (argsCls[i] != AdapterFactory.NullType.class && !wrapPrimitive(cls[i]).isAssignableFrom(wrapPrimitive(argsCls[i]))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Maps each primitive class to its wrapper so assignability checks treat int and Integer
     * alike; other classes and null come back unchanged.
     */
    private Class<?> wrapPrimitive(Class<?> clazz) {
        if (clazz == null) {
            return null;
        } else if (!clazz.isPrimitive()) {
            return clazz;
        } else if (Boolean.TYPE == clazz) {
            return Boolean.class;
        } else if (Integer.TYPE == clazz) {
            return Integer.class;
        } else if (Long.TYPE == clazz) {
            return Long.class;
        } else if (Short.TYPE == clazz) {
            return Short.class;
        } else if (Byte.TYPE == clazz) {
            return Byte.class;
        } else if (Double.TYPE == clazz) {
            return Double.class;
        } else if (Float.TYPE == clazz) {
            return Float.class;
        } else if (Character.TYPE == clazz) {
            return Character.class;
        } else {
            return Void.TYPE == clazz ? Void.class : clazz;
        }
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Gives the runtime class of each argument, with null arguments recorded as NullType because
     * null has no class; a null array yields no types.
     */
    private Class<?>[] typesOf(Object... args) {
        if (args == null) {
            return new Class[0];
        } else {
            Class<?>[] result = new Class[args.length];

            for(int i = 0; i < args.length; ++i) {
                Object value = args[i];
                result[i] = value == null ? AdapterFactory.NullType.class : value.getClass();
            }

            return result;
        }
    }

    private Class<?> getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AdapterFactory && this.target.equals(((AdapterFactory)obj).getTarget());
    }

    @Override
    public int hashCode() {
        return this.target.hashCode();
    }

    @Override
    public String toString() {
        return this.target.toString();
    }

    public AdapterFactory newInstance() {
        return this.newInstance(new Object[0]);
    }

    /**
     * Example: newInstance("a", 5) gives the types (String, Integer). getDeclaredConstructor needs
     * an exact match, so it misses a (String, int) constructor, and the fallback then finds it
     * through boxing.
     */
    public AdapterFactory newInstance(Object... args) {
        Class<?>[] types = this.typesOf(args);

        try {
            Constructor<?> constructor = this.getType().getDeclaredConstructor(types);
            return this.construct(constructor, args);
        } catch (NoSuchMethodException e) {
            List<Constructor<?>> candidates = new ArrayList<>();
            Constructor<?>[] constructors = this.getType().getDeclaredConstructors();
            int count = constructors.length;

            for(int i = 0; i < count; ++i) {
                Constructor<?> constructor = constructors[i];
                if (this.isApplicable(constructor.getParameterTypes(), types)) {
                    candidates.add(constructor);
                }
            }

            // No declared constructor accepts the arguments, so the original NoSuchMethodException
            // becomes the cause.
            if (candidates.isEmpty()) {
                throw new ReflectionException(e);
            } else {
                this.sortConstructors(candidates);
                return this.construct(candidates.get(0), args);
            }
        }
    }

    /**
     * Unchecked cast to the type the caller assigns, so a wrong type only fails with
     * ClassCastException at the caller.
     */
    public <T> T getTarget() {
        return (T) this.target;
    }

    private static class NullType {
        private NullType() {
        }
    }

    public static class ReflectionException extends RuntimeException {
        public ReflectionException(Throwable cause) {
            super(cause);
        }
    }
}
