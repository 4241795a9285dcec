/*
 * Holds one tag group of a parsed word result: a tag, parallel lists of meanings and their
 * counterparts, and optional word, synonym, antonym and example data. Translate.addView reads
 * getTg, getrMeans and getMeans to build one card.
 */
package ir.cytalin.translate;

import java.util.List;

public class element {
    private String tag;
    private List<String> wordMeans;
    private List<String> means;
    private List<String> rMeans;
    private List<String> word;
    private String synonyms;
    private String antonyms;
    private String example;

    /**
     * The argument order puts means before rMeans and word before wMeans. Lists are stored by
     * reference, so later changes to them show through the getters.
     */
    public element(String tag,List<String> means,List<String> rMeans, List<String> word,List<String> wMeans,
                   String syn, String ant,String ex) {

        this.tag = tag;
        this.means = means;
        this.rMeans = rMeans;
        this.synonyms = syn;
        this.antonyms = ant;
        this.example = ex;
        setWord(word);
        setWordMeans(wMeans);
    }
    public String getAntonyms() {
        return antonyms;
    }

    public String getExample() {
        return example;
    }

    public List<String> getMeans() {
        return means;
    }

    public String getSynonyms() {
        return synonyms;
    }

    /**
     * Returns the tag; addView skips the group when it is blank after trimming.
     */
    public String getTg() {
        return tag;
    }

    public List<String> getWord() {
        return word;
    }

    public List<String> getWordMeans() {
        return wordMeans;
    }

    public List<String> getrMeans() {
        return rMeans;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setMeans(List<String> means) {
        this.means = means;
    }

    public void setTg(String tag) {
        this.tag = tag;
    }

    public void setWord(List<String> word) {
        this.word = word;
    }

    public void setWordMeans(List<String> wordMeans) {
        this.wordMeans = wordMeans;
    }

    public void setrMeans(List<String> rMeans) {
        this.rMeans = rMeans;
    }
}
