/*
 * Holds a set of allowed characters and an optional list of short words, enforcing limits as each
 * is set. The characters must be set first and are always checked: between 1 and 36 of them, none
 * repeated. Words are optional: a null or empty list is ignored, any word longer than four
 * characters rejects the whole list, and null entries are dropped.
 */
package util.a.y.lexicon;

import java.util.ArrayList;
import java.util.List;

import util.strings.StringTable;

public class Lexicon {

  /**
   * Null until setCharacters succeeds; afterwards holds 1 to 36 distinct entries in input order.
   */
  private List<Character> characters;
  private List<String> words;
  private final StringTable messages = StringTable.getInstance();

  public Lexicon() {
    super();
  }

  /**
   * All words are validated before the list is replaced, so a rejected list leaves the previous
   * words in place; e.g. ["ab", null, "cd"] is stored as ["ab", "cd"].
   */
  public void setWords(List<String> newWords) {
    if (null != newWords && !newWords.isEmpty()) {
      validateWords(newWords);
      words = new ArrayList<>();
      for (String word : newWords) {
        if (null != word) {
          words.add(word);
        }
      }
    }
  }

  public List<Character> getCharacters() {
    return characters;
  }

  public void setCharacters(List<Character> newCharacters) {
    if (null == newCharacters || newCharacters.isEmpty()) {
      throw new IllegalArgumentException(messages.getEmptyCharactersMessage());
    } else if (newCharacters.size() > 36) {
      throw new IllegalArgumentException(messages.getTooManyCharactersMessage());
    }
    characters = new ArrayList<>();
    for (Character character : newCharacters) {
      // Duplicates are found with equals as the list is copied, so ['a', 'b', 'a'] throws on the
      // third entry.
      if (characters.contains(character)) {
        throw new IllegalArgumentException(messages.getDuplicateCharacterMessage());
      }
      characters.add(character);
    }
  }

  public List<String> getWords() {
    return words;
  }

  private void validateWords(List<String> newWords) throws IllegalArgumentException {
    for (String word : newWords) {
      // Exactly four characters is still allowed; nulls are skipped here and dropped later.
      if (null != word && word.length() > 4) {
        throw new IllegalArgumentException(messages.getWordTooLongMessage());
      }
    }
  }

  public Lexicon(List<Character> newCharacters) {
    super();
    setCharacters(newCharacters);
  }

  public Lexicon(List<Character> newCharacters, List<String> newWords) {
    super();
    // Characters are checked first, so a bad character list throws before the words are looked at.
    setCharacters(newCharacters);
    setWords(newWords);
  }

}
