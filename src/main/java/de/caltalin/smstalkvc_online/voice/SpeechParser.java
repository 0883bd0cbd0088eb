/*
 * Turns a SpeechRecognizer result bundle into a Command in two passes. The direct pass compares
 * each hypothesis, whole and ignoring case, with each command's phrase in the session language.
 * Only if that fails does the keyword pass split hypotheses into words and look them up in an
 * ordered keyword map, where earlier keys win. YES and NO count only while a reply is pending.
 * getIndirectMatch tells which pass ran last.
 */
package de.caltalin.smstalkvc_online.voice;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SpeechParser {
    private final Language language;
    private boolean indirectMatch;

    public SpeechParser(Language lang) {
        this.language = lang;
    }

    /**
     * Returns NOTFOUND when the bundle has no recognition list or when neither pass finds a
     * command.
     */
    public Command parseResults(Bundle results, boolean isPendingReply) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            Command command = matchDirect(matches, isPendingReply);
            if(command!=Command.NOTFOUND) {
                return command;
            }
            return matchIndirect(matches, isPendingReply);
        }
        return Command.NOTFOUND;
    }

    public boolean getIndirectMatch() {
        return indirectMatch;
    }

    private Command matchDirect(List<String> inputs, boolean isPendingReply) {
        // Set false here and true by matchIndirect, so it reflects the last parse that had a
        // result list.
        indirectMatch=false;
        Settings.log("Trying direct_hit");
        for (int i = 0; i < inputs.size(); i++) {
            boolean match = false;
            // Hypotheses are tried in recognizer order and commands in declaration order, so the
            // first full-phrase match found wins.
            for (Command candidate : Command.values()) {
                if(!isPendingReply && (candidate==Command.YES || candidate==Command.NO)) {
                    continue;
                }
                String compare = null;
                if(language==Language.GERMAN) {
                    compare = candidate.germanText;
                } else {
                    compare = candidate.englishText;
                }

                match = inputs.get(i).equalsIgnoreCase(compare);
                if (match) {
                    return candidate;
                }
            }
        }
        return Command.NOTFOUND;
    }

    private Command matchIndirect(List<String> inputs, boolean isPendingReply) {
        indirectMatch=true;
        Settings.log("Trying indirect_hit");
        LinkedHashMap<String, Command> keywords = buildKeywordMap();
        return matchKeywords(inputs, keywords, isPendingReply);
    }

    private Command matchKeywords(List<String> inputs, LinkedHashMap<String, Command> keywords, boolean isPendingReply) {
        Command result = Command.NOTFOUND;
        // Keys in insertion order; a key's position k is its priority, and the lower position
        // wins.
        String keys[] = keywords.keySet().toArray(new String[keywords.keySet().size()]);
        // Starts past the last key, so the first matching key always qualifies.
        int lastmatch = keywords.size();
        for (int i = 0; i < inputs.size(); i++) {
            // Splits on single spaces and keeps case; contentEquals is case-sensitive, so a key
            // matches only an identical word.
            String split[] = inputs.get(i).split(" ");
            for (int j = 0; j < split.length; j++) {
                for (int k = 0; k < keys.length; k++) {
                    if (keys[k].contentEquals(split[j])) {
                        // Example in English: for "send reply number two", send (position 14) sets
                        // REPLY1 and lastmatch 14. Reply (16) and number (17) lose. Two (7) beats
                        // 14 and sets REPLY2, which is the result.
                        if(k < lastmatch) {
                            Command target = keywords.get(keys[k]);
                            // A skipped YES or NO leaves lastmatch unchanged, so a later word can
                            // still match.
                            if(!isPendingReply && (target==Command.YES || target==Command.NO)) {
                                continue;
                            }
                            result = target;
                            lastmatch = k;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Insertion order sets priority in matchKeywords: yes/no words come first, then callback, and
     * number words and digits come before the REPLY1 words at the end.
     */
    private LinkedHashMap<String, Command> buildKeywordMap() {
        LinkedHashMap<String, Command> k = new LinkedHashMap<>();
        if(language==Language.GERMAN) {
            // de
            k.put("ja", Command.YES);
            k.put("jap", Command.YES);
            k.put("tja", Command.YES);
            k.put("nein", Command.NO);
            k.put("verein", Command.NO);
            k.put("zur\u00fcck", Command.CALLBACK);
            k.put("rufen", Command.CALLBACK);
            k.put("stopp", Command.STOP);
            k.put("stop", Command.STOP);
            k.put("stadt", Command.STOP);
            k.put("eins", Command.REPLY1);
            k.put("1", Command.REPLY1);
            k.put("zwei", Command.REPLY2);
            k.put("2", Command.REPLY2);
            k.put("drei", Command.REPLY3);
            k.put("3", Command.REPLY3);
            k.put("nachricht", Command.REPLY1);
            k.put("nummer", Command.REPLY1);
            k.put("senden", Command.REPLY1);
            k.put("finden", Command.REPLY1);
        } else {
            // en
            k.put("yes", Command.YES);
            k.put("nope", Command.NO);
            k.put("call", Command.CALLBACK);
            k.put("called", Command.CALLBACK);
            k.put("back", Command.CALLBACK);
            k.put("one", Command.REPLY1);
            k.put("1", Command.REPLY1);
            k.put("two", Command.REPLY2);
            k.put("2", Command.REPLY2);
            k.put("tool", Command.REPLY2);
            k.put("three", Command.REPLY3);
            k.put("free", Command.REPLY3);
            k.put("3", Command.REPLY3);
            k.put("stop", Command.STOP);
            k.put("send", Command.REPLY1);
            k.put("sent", Command.REPLY1);
            k.put("reply", Command.REPLY1);
            k.put("number", Command.REPLY1);
        }
        return k;
    }
}
