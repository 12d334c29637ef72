// Stand-in for the platform's AppHAPolicy annotation (not the real one): how an application's state is kept available.
package com.neeve.server.app.annotations;

import com.neeve.aep.AepEngine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppHAPolicy {
    AepEngine.HAPolicy value();
}
