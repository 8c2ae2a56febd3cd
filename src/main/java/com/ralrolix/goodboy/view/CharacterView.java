/*
 * Callback pair: successCharacter gets row maps, failCharacter a message.
 */
package com.ralrolix.goodboy.view;

import java.util.List;
import java.util.Map;

public interface CharacterView {
    void successCharacter(List<Map<String, Object>> maps);
    void failCharacter(String msg);
}
