// Stand-in for the platform's AdmGenerated (not the real one): records how a model type was made.
package com.neeve.adm.runtime.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdmGenerated {
    String compatLevel();
    String admVersion();
    String date();
    String buildInfo();
    String encoding() default "";
}
