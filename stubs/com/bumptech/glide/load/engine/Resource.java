// Stand-in for Glide (see com.bumptech.glide.Glide): a loaded resource.
package com.bumptech.glide.load.engine;

public interface Resource<T> {
    T get();
}
