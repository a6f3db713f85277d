/*
 * Gson target for a lista file: top-level groups, each holding leaf stations and further groups,
 * to any depth. The nested classes are Serializable so nodes can travel in Intent extras;
 * NodoLista itself is not.
 */
package com.obvelix.lucky.models;

import java.io.Serializable;

/**
 * A lista file: groups that hold stations (leaves) or further groups.
 */
public class NodoLista {
    public NodoCategoria[] groups;

    /**
     * When the JSON omits stations or groups, Gson leaves that array null.
     */
    public static class NodoCategoria implements Serializable {
        public String name;
        public String image;
        public NodoHoja[] stations;
        public NodoCategoria[] groups;
    }

    public static class NodoHoja implements Serializable {
        public String name;
        public String image;
        public String url;
        public String categoryName;
        public String playerType;
        public boolean playInNatPlayer;
        public String webviewType;
        public String embed;
    }
}
