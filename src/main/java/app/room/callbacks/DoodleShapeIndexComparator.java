/*
 * Stateless comparator, shared through one instance, that orders doodle shapes by ascending index.
 */
package app.room.callbacks;

import com.baijiayun.brtm.ppt.shape.DoodleShape;

import java.util.Comparator;

public final class DoodleShapeIndexComparator implements Comparator {

    public static final DoodleShapeIndexComparator instance = new DoodleShapeIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        DoodleShape doodleShape1 = (DoodleShape) o1;
        DoodleShape doodleShape2 = (DoodleShape) o2;
        // Subtraction gives the sign, e.g. indexes 2 and 5 give -3, so 2 sorts first.
        return doodleShape1.index - doodleShape2.index;
    }
}
