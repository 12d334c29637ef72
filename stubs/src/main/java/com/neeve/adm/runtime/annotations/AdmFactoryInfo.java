// Stand-in for the platform's AdmFactoryInfo (not the real one): names the factory and ids of a model type.
package com.neeve.adm.runtime.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdmFactoryInfo {
    Class<?> factoryClass();
    short vfid();
    short ofid();
    short typeId();
}
