package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ListEntity;

/**
 * The backend's answer of the learn list: a list of records.
 */
public class ContentModel extends ListEntity {
}
