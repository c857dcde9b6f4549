/*
 * Computes positions for ability particle effects as pure functions of a shape selector, a
 * progress value clamped to 0 to 1 and sizing inputs. domain lays out the lanes of a domain
 * pattern, link arcs between two points, and sample traces one of many shape paths; each returns a
 * Point of x, y and z offsets.
 */
package net.welbero.anshar.visual;

public final class FxGeometry {
    private FxGeometry() {}
    public record Point(double x, double y, double z) {}
    public static Point domain(String role, int lane, int lines, double progress, double radius) {
        double t = Math.max(0, Math.min(1, progress));
        if("sukuna".equals(role)) {
            // Lane 0 traces a square border, other lanes crack outward from the centre
            if(lane == 0) {
                // edge runs from 0 to 4, one unit per side: at t 0.375 edge is 1.5 and case 1
                // gives (radius, 0.08, 0); at t 1 edge is 4, clamped to case 3, ending at the
                // start corner (-radius, 0.08, -radius).
                double edge = t * 4;
                return switch(Math.min(3, (int) edge)) {
                    case 0 -> new Point(-radius + edge * 2 * radius, 0.08, -radius);
                    case 1 -> new Point(radius, 0.08, -radius + (edge - 1) * 2 * radius);
                    case 2 -> new Point(radius - (edge - 2) * 2 * radius, 0.08, radius);
                    default -> new Point(-radius, 0.08, radius - (edge - 3) * 2 * radius);
                };
            }
            // Lanes are spread evenly around the circle, and a lines value below 1 is treated as 1
            // so the division never uses zero.
            double angle = (lane - 1) * Math.PI * 2 / Math.max(1, lines);
            double distance = radius * 0.88 * t;
            double fracture = Math.sin(t * Math.PI * 6) * radius * 0.045 * Math.sin(t * Math.PI);
            return new Point(Math.cos(angle) * distance - Math.sin(angle) * fracture, 0.1,
                    Math.sin(angle) * distance + Math.cos(angle) * fracture);
        }
        // Lane 0 traces a circle, other lanes form a grid of chords alternating between axes
        if(lane == 0) return new Point(Math.cos(t * Math.PI * 2) * radius, 0.08, Math.sin(t * Math.PI * 2) * radius);
        int parallels = Math.max(1, lines / 2);
        double offset = radius * (2.0 * ((lane - 1) / 2 + 1) / (parallels + 1) - 1.0);
        // reach is half the chord length at that offset, so each line stays within the circle, and
        // an offset beyond radius gives a zero-length line.
        double reach = Math.sqrt(Math.max(0, radius * radius - offset * offset));
        double across = (2 * t - 1) * reach;
        // Odd lanes run along x at z equal to offset and even lanes along z at x equal to offset,
        // giving a crossing grid.
        return lane % 2 == 1 ? new Point(across, 0.085, offset) : new Point(offset, 0.085, across);
    }
    public static Point link(Point from, Point to, double progress) {
        double t = Math.max(0, Math.min(1, progress));
        // Straight interpolation plus a lift of 0.18 times sin(tπ), which is 0 at both ends and
        // 0.18 at the midpoint.
        return new Point(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t + Math.sin(t * Math.PI) * 0.18,
                from.z + (to.z - from.z) * t);
    }
    public static Point sample(int shape, double progress, double phase, double radius, double yaw) {
        // ease is a cubic ease-out; at t 0.5 it is 0.875, making scale 0.9 times radius, on the
        // way from 0.2 times radius at the start to radius at the end.
        double t = Math.max(0, Math.min(1, progress)), ease = 1 - Math.pow(1 - t, 3);
        double theta = phase + t * Math.PI * 2, scale = radius * (0.2 + 0.8 * ease);
        double x = Math.cos(theta) * scale, y = 0.1, z = Math.sin(theta) * scale;
        // Without a matching case, shape 0 included, the point stays on the flat spiral computed
        // above.
        switch(shape) {
            case 1 -> { x = Math.cos(yaw) * Math.cos(theta) * scale; z = Math.sin(yaw) * Math.cos(theta) * scale; y = 1 + Math.sin(theta) * scale; }
            case 2 -> y = 0.15 + t * 1.8;
            case 3 -> { double forward = t * radius * 2; x = -Math.sin(yaw) * forward + Math.cos(yaw) * Math.cos(theta) * 0.18;
                z = Math.cos(yaw) * forward + Math.sin(yaw) * Math.cos(theta) * 0.18; y = 0.9 + Math.sin(theta) * 0.18; }
            case 4 -> { x *= 0.6; z = Math.sin(theta * 2) * scale * 0.4; y = 0.2 + t * 1.2; }
            // Dividing by the larger of |cos| and |sin| pushes each point from the circle out onto
            // a square.
            case 5 -> { double square = Math.max(Math.abs(Math.cos(theta)), Math.abs(Math.sin(theta))); x /= square; z /= square; y = 0.08; }
            case 6 -> { x = Math.cos(theta) * radius * (1 - t * 0.8); z = Math.sin(theta) * radius * (1 - t * 0.8);
                y = 0.3 + t * 0.7 + Math.sin(theta * 3) * 0.12; }
            case 7 -> { double inward = radius * (1 - t * 0.88); x = Math.cos(theta + t * 5) * inward; z = Math.sin(theta + t * 5) * inward;
                y = 1 + Math.sin(theta) * inward * 0.6; }
            case 8 -> { double pole = Math.cos(phase) >= 0 ? 1 : -1;
                double separation = Math.max(0, 1 - t / 0.65) * radius;
                // The two poles close in until t 0.65, and after that burst grows, reaching 0.45
                // times radius at t 0.8.
                double burst = t > 0.65 ? (t - 0.65) * radius * 3 : 0.16;
                x = Math.cos(yaw) * pole * separation + Math.cos(theta * 2) * burst;
                z = Math.sin(yaw) * pole * separation + Math.sin(theta * 2) * burst;
                y = 1 + Math.sin(theta) * burst; }
            case 9, 10 -> { double cut = (t * 2 - 1) * radius; x = Math.cos(yaw) * cut; z = Math.sin(yaw) * cut;
                y = 1 + cut * (Math.cos(phase) < 0 && shape == 10 ? -0.55 : 0.55); }
            case 11 -> { x = Math.cos(theta) * radius; z = Math.sin(theta) * radius;
                y = 0.1 + (Math.cos(phase) > 0.5 ? Math.sin(t * Math.PI) * 2 : 0); }
            // Snaps phase down to a multiple of π/3, so points line up on spokes 60 degrees apart.
            case 12 -> { double spoke = Math.floor(phase * 3 / Math.PI) * Math.PI / 3; x = Math.cos(spoke) * scale; z = Math.sin(spoke) * scale; y = 0.07; }
            case 13 -> { double seal = radius * 0.8; x = Math.cos(yaw) * Math.cos(theta) * seal; z = Math.sin(yaw) * Math.cos(theta) * seal; y = 1 + Math.sin(theta) * seal; }
            case 14 -> { double fan = yaw + Math.sin(phase) * 0.7; x = -Math.sin(fan) * scale; z = Math.cos(fan) * scale; y = 0.7 + Math.sin(t * Math.PI) * 0.3; }
            case 15 -> y = 0.5 + Math.sin(theta * 3) * 0.15 + t * 0.3;
            case 16 -> { double petal = 0.7 + Math.cos(theta * 6) * 0.3; x *= petal; z *= petal; y = 0.85 + Math.sin(t * Math.PI) * 0.2; }
            // Walks a hexagon by interpolating between vertices 60 degrees apart, in the vertical
            // plane turned by yaw.
            case 17 -> { double side = theta / (Math.PI / 3); int sector = (int) Math.floor(side); double frac = side - sector;
                double blendX = Math.cos(sector * Math.PI / 3) * (1 - frac) + Math.cos((sector + 1) * Math.PI / 3) * frac;
                double blendY = Math.sin(sector * Math.PI / 3) * (1 - frac) + Math.sin((sector + 1) * Math.PI / 3) * frac;
                x = Math.cos(yaw) * blendX * scale; z = Math.sin(yaw) * blendX * scale; y = 1 + blendY * scale; }
            case 18 -> { x = Math.cos(theta) * radius * (1 - 0.6 * ease); z = Math.sin(theta) * radius * (1 - 0.6 * ease); y = 0.3 + t; }
            case 19 -> { x *= 0.45; z *= 0.45; y = 0.1 + t * 1.7; }
            case 20 -> y = 0.15 + Math.sin(theta * 3) * 0.08;
            default -> { }
        }
        return new Point(x, y, z);
    }
}
