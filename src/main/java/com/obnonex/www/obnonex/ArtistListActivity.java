package com.obnonex.www.obnonex;

/**
 * The argument keys of the artist list: the entity's id (a string) under ENTITY_ID and its type
 * under ENTITY_TYPE.
 */
public class ArtistListActivity {
    public static final String ENTITY_ID = "entity_id";
    public static final String ENTITY_TYPE = "entity_type";
}
