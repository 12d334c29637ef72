// Stand-in for the platform's IRogJsonizable (not the real one): a node with a JSON form.
package com.neeve.rog;

public interface IRogJsonizable {
    String toJsonString();
}
