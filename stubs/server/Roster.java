/*
 * Stand-in part: the student list that PlatformServer and PcServer (the scoring platforms' and the
 * PC software's side, which can't be reached here) keep, answer look-ups from and check uploads
 * against.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The roster both stand-in servers hold. */
abstract class Roster {
    private final List<RosterStudent> roster = new CopyOnWriteArrayList<>();

    public void setRoster(List<RosterStudent> students) {
        roster.clear();
        roster.addAll(students);
    }

    public void loadRoster(File json) throws IOException {
        setRoster(RosterStudent.read(json));
    }

    /** Adds a student with the default school, grade and class and returns it for more fields. */
    public RosterStudent addStudent(String stuNum, String name, String sex) {
        RosterStudent s = new RosterStudent(stuNum, name, sex);
        roster.add(s);
        return s;
    }

    public List<RosterStudent> getRoster() {
        return Collections.unmodifiableList(roster);
    }

    RosterStudent byStuNum(String stuNum) {
        for (RosterStudent s : roster) {
            if (s.stuNum.equals(stuNum)) {
                return s;
            }
        }
        return null;
    }

    /** By card number (leading zeros ignored), then by student number. */
    RosterStudent byCard(String card) {
        if (card == null || card.isEmpty()) {
            return null;
        }
        String c = card.replaceFirst("^0+", "");
        for (RosterStudent s : roster) {
            if (s.cardNum != null && !s.cardNum.isEmpty() && s.cardNum.replaceFirst("^0+", "").equalsIgnoreCase(c)) {
                return s;
            }
        }
        return byStuNum(card);
    }
}
