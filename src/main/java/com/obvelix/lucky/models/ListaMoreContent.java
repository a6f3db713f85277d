package com.obvelix.lucky.models;

import java.io.Serializable;

/**
 * One entry of the "listas" node. With requestData the groups are fetched from url; otherwise
 * they travel in groups.
 */
public class ListaMoreContent implements Serializable {
    public String nombre;
    public String titulo;
    public String url;
    public String urlImage;
    public boolean requestData;
    public NodoLista.NodoCategoria[] groups;

    public ListaMoreContent(String nombre, String titulo, String url, String urlImage, boolean requestData, NodoLista.NodoCategoria[] groups) {
        this.nombre = nombre;
        this.titulo = titulo;
        this.url = url;
        this.urlImage = urlImage;
        this.requestData = requestData;
        this.groups = groups;
    }
}
