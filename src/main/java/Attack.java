import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Projectile / particle effect. Each Attack holds an array of Rects that
 * move according to a per-kind pattern, are drawn as tiles of a horizontal
 * sprite strip (frameWidth = image.getWidth() / frameCount), and
 * optionally hit a character or specific map cells.
 */
public class Attack {

    public static final byte MODE_FLY = 0;
    public static final byte MODE_FOLLOW = 2;

    public byte mode;
    public int damage;

    public Image image = null;

    public int kind;
    public Rect[] particles;
    public int frameCount;
    public int frameWidth;
    public int frameHeight;
    public int frameCounter;

    public int baseX, baseY;

    public boolean finished = false;

    /**
     * Id of the shooter; particles never hit a character whose unitId
     * equals it.
     */
    public int ownerId;

    public int phase = -1;

    /** Shooter whose facing orients kinds 8, 9 and 11. */
    public CharacterSprite shooter;

    /**
     * Cell values that consume a particle, one row per killOnTiles() index.
     * When a particle's centre lies on a map cell holding one of the row's
     * four values, the particle is used up.
     */
    public static final byte[][] tileTypes = {
            {7, 8, 15, 16},
            {1, 2, 7, 8},
            {7, 8, 15, 16},
            {1, 2, 7, 8},
            {7, 8, 15, 16},
            {1, 2, 7, 8},
    };

    /**
     * Creates the attack and builds the particle layout for its kind.
     */
    public Attack(Image image, int baseX, int baseY, int damage, int kind, int ownerId, byte mode,
            CharacterSprite shooter) {
        phase = -1;
        this.mode = mode;
        this.damage = damage;
        this.image = image;
        this.baseX = baseX;
        this.baseY = baseY;
        frameCounter = 0;
        this.kind = kind;
        this.ownerId = ownerId;
        this.shooter = shooter;
        // buildParticles reads image, baseX, baseY and shooter, so those fields must be assigned
        // before it runs.
        buildParticles(this.kind);
    }

    public void draw(int rootX, int rootY) {
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].spent)
                continue;
            // In follow mode every live particle is drawn at the same spot: centred horizontally
            // on the player and bottom-aligned with the player's frame. Particle positions are
            // ignored until the player is finished.
            if (mode == MODE_FOLLOW && !GameCanvas.player.finished) { // follow mode: draw anchored on
                // the player while the player is alive.
                GameCanvas.graphics.setClip(GameCanvas.player.offsetX + rootX + (GameCanvas.player.frameWidth - frameWidth) / 2,
                        GameCanvas.player.offsetY + rootY + (GameCanvas.player.frameHeight - frameHeight), frameWidth, frameHeight);
                GameCanvas.graphics.drawImage(image,
                        GameCanvas.player.offsetX + rootX + (GameCanvas.player.frameWidth - frameWidth) / 2
                                - frameWidth * (frameCounter % frameCount),
                        GameCanvas.player.offsetY + rootY + (GameCanvas.player.frameHeight - frameHeight), Graphics.LEFT | Graphics.TOP);
            } else {
                GameCanvas.graphics.setClip(particles[i].left + rootX, particles[i].top + rootY, frameWidth, frameHeight);
                // The whole strip is shifted left by one tile width per frame so that the clip
                // shows a single tile. With frameWidth 24 and frameCounter 6 under frameCount 4,
                // tile 2 is shown and the strip starts 48 px left of the particle.
                GameCanvas.graphics.drawImage(image, particles[i].left + rootX - frameWidth * (frameCounter % frameCount),
                        particles[i].top + rootY, Graphics.LEFT | Graphics.TOP);
            }
        }
        // The counter advances once per draw call, not once per particle, so all particles of this
        // attack show the same animation frame.
        frameCounter++;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Per-kind particle layouts. Each case fills `particles` with sprite
    // rects placed around (baseX, baseY), then sets `frameCount` to the
    // number of animation frames (the image is a horizontal sprite strip
    // read one-tile-at-a-time). The shared tail (frameWidth/frameHeight) is
    // applied by buildParticles() itself.
    //
    // Facing values 5..8 select the up-left, up-right, down-left and
    // down-right diagonals.
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Builds the particles of the given kind.
     *
     * @param kind attack kind
     */
    public void buildParticles(int kind) {
        switch (kind) {
        case -4: { // short upward drift
            particles = new Rect[1];
            // This layout is identical to kind -2.
            particles[0] = new Rect(baseX, baseY, 0, -2, 4);
            frameCount = 1;
            break;
        }

        case -3: { // single shot from a facing-dependent offset
            int stepX = 0;
            int stepY = 0;
            int startX = baseX;
            int startY = baseY;
            // For a facing outside 5 to 8, the shot starts at the spawn point with zero step and
            // stays in place.
            switch (GameCanvas.player.actionId) {
            case 5: // left-leaning
                stepX = -10;
                stepY = -5;
                startX = baseX - 5;
                startY = baseY - 5;
                break;

            case 6: // right-leaning
                stepX = 10;
                stepY = -5;
                startX = baseX + 20;
                startY = baseY - 5;
                break;

            case 7: // left-leaning
                stepX = -10;
                stepY = 5;
                startX = baseX - 8;
                break;

            case 8: // right-leaning
                stepX = 10;
                stepY = 5;
                startX = baseX + 20;
                break;
            }
            particles = new Rect[1];
            // A life of 6 matches the 6-frame strip, so the animation plays about once before the
            // shot expires.
            particles[0] = new Rect(startX, startY, stepX, stepY, 6);
            frameCount = 6;
            break;
        }

        case -2: { // short upward drift
            particles = new Rect[1];
            particles[0] = new Rect(baseX, baseY, 0, -2, 4);
            frameCount = 1;
            break;
        }

        case -1: { // stationary
            particles = new Rect[1];
            particles[0] = new Rect(baseX, baseY, 0, 0, 4);
            frameCount = 4;
            break;
        }

        case 0: {// single shot along the facing diagonal while skillLevels[0] is
                 // below 4, otherwise all four diagonals.
            if (iApp.game.skillLevels[0] < 4) {
                particles = new Rect[1];
                switch (GameCanvas.player.actionId) {
                case 5: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                    break;

                case 6: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                    break;

                case 7: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                    break;

                case 8: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                    break;
                }
            } else {
                particles = new Rect[4];

                particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                particles[1] = new Rect(baseX, baseY, 4, -2, 30);
                particles[2] = new Rect(baseX, baseY, -4, 2, 30);
                particles[3] = new Rect(baseX, baseY, 4, 2, 30);
            }
            frameCount = 2;
            break;
        }

        case 1: { // one shot, or three at different speeds along the facing
                  // diagonal once skillLevels[1] reaches 3.
            if (iApp.game.skillLevels[1] < 3) {
                particles = new Rect[1];
                switch (GameCanvas.player.actionId) {
                case 5:
                    particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                    break;

                case 6:
                    particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                    break;

                case 7:
                    particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                    break;

                case 8:
                    particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                    break;
                }
            } else {
                particles = new Rect[3];
                switch (GameCanvas.player.actionId) {
                case 5: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                    particles[1] = new Rect(baseX, baseY, -6, -3, 30);
                    particles[2] = new Rect(baseX, baseY, -2, -1, 30);
                    break;

                case 6: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                    particles[1] = new Rect(baseX, baseY, 6, -3, 30);
                    particles[2] = new Rect(baseX, baseY, 2, -1, 30);
                    break;

                case 7: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                    particles[1] = new Rect(baseX, baseY, -6, 3, 30);
                    particles[2] = new Rect(baseX, baseY, -2, 1, 30);
                    break;

                case 8: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                    particles[1] = new Rect(baseX, baseY, 6, 3, 30);
                    particles[2] = new Rect(baseX, baseY, 2, 1, 30);
                    break;
                }
            }
            frameCount = 4;
            break;
        }

        case 2: { // random spread around the spawn point
            // The particle count equals skillLevels[2], so a value of 0 produces an empty attack.
            particles = new Rect[iApp.game.skillLevels[2]];
            for (int i = 0; i < iApp.game.skillLevels[2]; i++) // one particle per
                // skillLevels[2] count, at random offsets.
                particles[i] = new Rect(baseX + GameCanvas.random.nextInt() % (GameCanvas.screenWidth / 2),
                        baseY + GameCanvas.random.nextInt() % (GameCanvas.screenHeight / 2), 0, 0, 30);
            frameCount = 3;
            break;
        }

        case 3: { // one shot, or three spread around the facing diagonal once
                  // skillLevels[3] reaches 3.
            if (iApp.game.skillLevels[3] < 3) {
                particles = new Rect[1];
                switch (GameCanvas.player.actionId) {
                case 5:
                    particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                    break;

                case 6:
                    particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                    break;

                case 7:
                    particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                    break;

                case 8:
                    particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                    break;
                }
            } else {
                particles = new Rect[3];
                switch (GameCanvas.player.actionId) {
                case 5: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                    particles[1] = new Rect(baseX, baseY, -4, -4, 30);
                    particles[2] = new Rect(baseX, baseY, -2, -4, 30);
                    break;

                case 6: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                    particles[1] = new Rect(baseX, baseY, 4, -4, 30);
                    particles[2] = new Rect(baseX, baseY, 2, -4, 30);
                    break;

                case 7: // left-leaning
                    particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                    particles[1] = new Rect(baseX, baseY, -4, 4, 30);
                    particles[2] = new Rect(baseX, baseY, -2, 4, 30);
                    break;

                case 8: // right-leaning
                    particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                    particles[1] = new Rect(baseX, baseY, 4, 4, 30);
                    particles[2] = new Rect(baseX, baseY, 2, 4, 30);
                    break;
                }
            }
            frameCount = 3;
            break;
        }

        case 4: {// radial burst (4 diagonals, or 4-way + 4 diagonals)
            // Below 3 on skillLevels[4], only the four diagonals fire. From 3 on, the burst becomes
            // the eight-way pattern of kind 7.
            if (iApp.game.skillLevels[4] < 3) {
                particles = new Rect[4];
                particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                particles[1] = new Rect(baseX, baseY, 4, -2, 30);
                particles[2] = new Rect(baseX, baseY, -4, 2, 30);
                particles[3] = new Rect(baseX, baseY, 4, 2, 30);
            } else {
                particles = new Rect[8];
                particles[0] = new Rect(baseX, baseY, -4, 0, 30);
                particles[1] = new Rect(baseX, baseY, 4, 0, 30);
                particles[2] = new Rect(baseX, baseY, 0, -4, 30);
                particles[3] = new Rect(baseX, baseY, 0, 4, 30);
                particles[4] = new Rect(baseX, baseY, -3, 3, 30);
                particles[5] = new Rect(baseX, baseY, -3, -3, 30);
                particles[6] = new Rect(baseX, baseY, 3, 3, 30);
                particles[7] = new Rect(baseX, baseY, 3, -3, 30);
            }
            frameCount = 3;
            break;
        }

        case 5: {// fan: the first rect starts at the spawn point along the facing
                 // diagonal, then pairs start offset to either side.
            particles = new Rect[(iApp.game.skillLevels[5] - 1) * 2 + 1];

            switch (GameCanvas.player.actionId) {
            case 5: // left-leaning
                particles[0] = new Rect(baseX, baseY, -4, -2, 30);
                break;

            case 6: // right-leaning
                particles[0] = new Rect(baseX, baseY, 4, -2, 30);
                break;

            case 7: // left-leaning
                particles[0] = new Rect(baseX, baseY, -4, 2, 30);
                break;

            case 8: // right-leaning
                particles[0] = new Rect(baseX, baseY, 4, 2, 30);
                break;
            }
            // Each pass fills two slots and moves the offset further out by 8 px per unit of i.
            for (int i = 0; i < 2 * (iApp.game.skillLevels[5] - 1); i += 2) {
                switch (GameCanvas.player.actionId) {
                case 5: // left-leaning
                    particles[i + 1] = new Rect(baseX - 8 * (i + 1), baseY + 8 * (i - 1), -4, -2, 30);
                    particles[i + 2] = new Rect(baseX + 8 * (i + 1), baseY - 8 * (i + 1), -4, -2, 30);
                    break;

                case 6: // right-leaning
                    particles[i + 1] = new Rect(baseX - 8 * (i + 1), baseY - 8 * (i + 1), 4, -2, 30);
                    particles[i + 2] = new Rect(baseX + 8 * (i + 1), baseY + 8 * (i + 1), 4, -2, 30);
                    break;

                case 7: // left-leaning
                    particles[i + 1] = new Rect(baseX - 8 * (i + 1), baseY - 8 * (i + 1), -4, 2, 30);
                    particles[i + 2] = new Rect(baseX + 8 * (i + 1), baseY + 8 * (i + 1), -4, 2, 30);
                    break;

                case 8: // right-leaning
                    particles[i + 1] = new Rect(baseX - 8 * (i + 1), baseY + 8 * (i - 1), 4, 2, 30);
                    particles[i + 2] = new Rect(baseX + 8 * (i + 1), baseY - 8 * (i + 1), 4, 2, 30);
                    break;
                }
            }
            frameCount = 6;
            break;
        }

        case 6: {// random burst of 8 around the spawn point
            particles = new Rect[8];
            for (int i = 0; i < 8; i++)
                particles[i] = new Rect(baseX + GameCanvas.random.nextInt() % (GameCanvas.screenWidth / 2),
                        baseY + GameCanvas.random.nextInt() % (GameCanvas.screenHeight / 2), 0, 0, 50);
            frameCount = 3;
            break;
        }

        case 7: {// 8-way spray
            particles = new Rect[8];
            particles[0] = new Rect(baseX, baseY, -4, 0, 30);
            particles[1] = new Rect(baseX, baseY, 4, 0, 30);
            particles[2] = new Rect(baseX, baseY, 0, -4, 30);
            particles[3] = new Rect(baseX, baseY, 0, 4, 30);
            particles[4] = new Rect(baseX, baseY, -3, 3, 30);
            particles[5] = new Rect(baseX, baseY, -3, -3, 30);
            particles[6] = new Rect(baseX, baseY, 3, 3, 30);
            particles[7] = new Rect(baseX, baseY, 3, -3, 30);
            frameCount = 3;
            break;
        }

        case 8: {// single shot along the shooter's facing diagonal
            particles = new Rect[1];
            // Kinds 8, 9 and 11 read the facing of the shooter passed to the constructor. Other
            // aimed kinds read GameCanvas.player.
            switch (shooter.actionId) {
            case 5: // left-leaning
                particles[0] = new Rect(baseX, baseY, -4, -4, 50);
                break;

            case 6: // right-leaning
                particles[0] = new Rect(baseX, baseY, 4, -4, 50);
                break;

            case 7: // left-leaning
                particles[0] = new Rect(baseX, baseY, -4, 4, 50);
                break;

            case 8: // right-leaning
                particles[0] = new Rect(baseX, baseY, 4, 4, 50);
                break;
            }
            frameCount = 2;
            break;
        }

        case 9: {// 3 shots fanning out along the shooter's facing diagonal
            particles = new Rect[3];
            switch (shooter.actionId) {
            case 5: // left-leaning
                // The three rects start one step ahead along their own velocity, so they do not
                // overlap on the first frame.
                particles[0] = new Rect(baseX - 4, baseY - 4, -4, -4, 50);
                particles[1] = new Rect(baseX - 4, baseY - 2, -4, -2, 50);
                particles[2] = new Rect(baseX - 2, baseY - 4, -2, -4, 50);
                break;

            case 6: // right-leaning
                particles[0] = new Rect(baseX + 4, baseY - 4, 4, -4, 50);
                particles[1] = new Rect(baseX + 4, baseY - 2, 4, -2, 50);
                particles[2] = new Rect(baseX + 2, baseY - 4, 2, -4, 50);
                break;

            case 7: // left-leaning
                particles[0] = new Rect(baseX - 4, baseY + 4, -4, 4, 50);
                particles[1] = new Rect(baseX - 4, baseY + 2, -4, 2, 50);
                particles[2] = new Rect(baseX - 2, baseY + 4, -2, 4, 50);
                break;

            case 8: // right-leaning
                particles[0] = new Rect(baseX + 4, baseY + 4, 4, 4, 50);
                particles[1] = new Rect(baseX + 4, baseY + 2, 4, 2, 50);
                particles[2] = new Rect(baseX + 2, baseY + 4, 2, 4, 50);
                break;
            }
            frameCount = 2;
            break;
        }

        case 10: {// 6 stationary rects around the spawn point
            particles = new Rect[6];
            particles[0] = new Rect(baseX + 10, baseY, 0, 0, 50);
            particles[1] = new Rect(baseX - 10, baseY, 0, 0, 50);
            particles[2] = new Rect(baseX + 10, baseY - 10, 0, 0, 50);
            particles[3] = new Rect(baseX - 10, baseY + 10, 0, 0, 50);
            particles[4] = new Rect(baseX, baseY + 10, 0, 0, 50);
            particles[5] = new Rect(baseX, baseY - 10, 0, 0, 50);
            frameCount = 2;
            break;
        }

        case 11: {// 5 shots fanning out along the shooter's facing diagonal
            particles = new Rect[5];
            switch (shooter.actionId) {
            case 5: // left-leaning
                // The last two rects add the purely horizontal and purely vertical edges of the
                // quadrant to the kind 9 fan.
                particles[0] = new Rect(baseX - 4, baseY - 4, -4, -4, 50);
                particles[1] = new Rect(baseX - 4, baseY - 2, -4, -2, 50);
                particles[2] = new Rect(baseX - 2, baseY - 4, -2, -4, 50);
                particles[3] = new Rect(baseX - 4, baseY, -4, 0, 50);
                particles[4] = new Rect(baseX, baseY - 4, 0, -4, 50);
                break;

            case 6: // right-leaning
                particles[0] = new Rect(baseX + 4, baseY - 4, 4, -4, 50);
                particles[1] = new Rect(baseX + 4, baseY - 2, 4, -2, 50);
                particles[2] = new Rect(baseX + 2, baseY - 4, 2, -4, 50);
                particles[3] = new Rect(baseX + 4, baseY, 4, 0, 50);
                particles[4] = new Rect(baseX, baseY - 4, 0, -4, 50);
                break;

            case 7: // left-leaning
                particles[0] = new Rect(baseX - 4, baseY + 4, -4, 4, 50);
                particles[1] = new Rect(baseX - 4, baseY + 2, -4, 2, 50);
                particles[2] = new Rect(baseX - 2, baseY + 4, -2, 4, 50);
                particles[3] = new Rect(baseX - 4, baseY, -4, 0, 50);
                particles[4] = new Rect(baseX, baseY + 4, 0, 4, 50);
                break;

            case 8: // right-leaning
                particles[0] = new Rect(baseX + 4, baseY + 4, 4, 4, 50);
                particles[1] = new Rect(baseX + 4, baseY + 2, 4, 2, 50);
                particles[2] = new Rect(baseX + 2, baseY + 4, 2, 4, 50);
                particles[3] = new Rect(baseX + 4, baseY, 4, 0, 50);
                particles[4] = new Rect(baseX, baseY + 4, 0, 4, 50);
                break;
            }
            frameCount = 4;
            break;
        }

        case 12: {// six stationary rects at jittered offsets around the spawn point
            particles = new Rect[6];
            // Each jitter is signed, so an offset of 50 with a remainder of 10 lands anywhere from
            // 41 to 59 from the spawn point.
            particles[0] = new Rect(baseX + 50 + GameCanvas.random.nextInt() % 10, baseY + GameCanvas.random.nextInt() % 10, 0, 0,
                    50);
            particles[1] = new Rect(baseX - 50 + GameCanvas.random.nextInt() % 10, baseY + GameCanvas.random.nextInt() % 10, 0, 0,
                    50);
            particles[2] = new Rect(baseX + 20 + GameCanvas.random.nextInt() % 4, baseY - 20 + GameCanvas.random.nextInt() % 4, 0, 0,
                    50);
            particles[3] = new Rect(baseX - 20 + GameCanvas.random.nextInt() % 4, baseY + 20 + GameCanvas.random.nextInt() % 4, 0, 0,
                    50);
            particles[4] = new Rect(baseX + GameCanvas.random.nextInt() % 10, baseY + 50 + GameCanvas.random.nextInt() % 10, 0, 0,
                    50);
            particles[5] = new Rect(baseX + GameCanvas.random.nextInt() % 10, baseY - 50 + GameCanvas.random.nextInt() % 10, 0, 0,
                    50);
            frameCount = 3;
            break;
        }

        case 13: {// single diagonal shot
            particles = new Rect[1];
            particles[0] = new Rect(baseX, baseY, 4, 2, 50);
            frameCount = 2;
            break;
        }

        case 14: {// simple down drift; 15-step life.
            particles = new Rect[1];
            // A life of 15 steps at 1 px per step covers about 15 px downward.
            particles[0] = new Rect(baseX, baseY, 0, 1, 15);

            frameCount = 1;
            break;
        }
        }
        // Every case above sets frameCount to at least 1 before this division. An image 96 px wide
        // with frameCount 4 gives tiles 24 px wide. A kind with no case keeps the previous
        // particles and frameCount.
        frameWidth = image.getWidth() / frameCount;
        frameHeight = image.getHeight();
    }

    // ---- per-frame position update ----
    /**
     * Advance every rect by (stepX, stepY) and bump its age. A rect whose
     * age passes its lifetime becomes spent; when no rect was still moving the
     * attack is flagged finished.
     */
    public void update() {
        // If particles is empty, the attack is marked finished on its first update.
        int aliveCount = 0;

        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].spent) {
                particles[i].left += particles[i].stepX;
                particles[i].top += particles[i].stepY;
                particles[i].age++;

                // A rect still counts as alive in the step where it is spent. The attack is
                // therefore flagged finished only on the update after the last rect expires.
                if (particles[i].age > particles[i].lifetime)
                    particles[i].spent = true;
                aliveCount++;
            }
        }

        if (aliveCount == 0) {
            finished = true;
        }
    }

    /**
     * Hit test against one character. The first live particle touching the
     * target is consumed; targets of kind 13 or lower take damage, and a
     * target whose health drops below zero is marked finished.
     */
    public void hitTarget(CharacterSprite target) {

        Object playerTarget = null;
        // When verifyKey17 reports true, no particle can hit anything in this call.
        if (GameCanvas.verifyKey17())
            return;
        // Follow-mode attacks never hit. Neither does a finished attack.
        if (finished || mode != MODE_FLY)
            return;

        for (int i = 0; i < particles.length; i++) {
            int px = particles[i].left;
            int py = particles[i].top;

            // The shooter's own unitId is skipped so particles cannot hit whoever fired them.
            // Spent particles hit nothing.
            if (ownerId == target.unitId || particles[i].spent ||
            // top, left, right, bottom and centre points of the rect - any
            // of them inside the target counts as a hit.
                    !(target.containsPoint(px + frameWidth / 2, py) ||
                            target.containsPoint(px, py + frameHeight / 2) ||
                            target.containsPoint(px + frameWidth, py + frameHeight / 2) ||
                            target.containsPoint(px + frameWidth / 2, py + frameHeight) ||
                            target.containsPoint(px + frameWidth / 2, py + frameHeight / 2)))
                continue;

            // The particle is consumed before damage is applied, so it is spent even when the
            // target's kind is above 13 and takes no damage.
            particles[i].spent = true;

            // Targets of kind above 13 absorb the particle but lose no health.
            if (target.kind <= 13) {
                // The target's defence is subtracted from the attack's damage before the health is
                // reduced.
                int dmg = damage - target.defense;
                if (dmg < 0)
                    dmg = (GameCanvas.random.nextInt() >>> 1) % 10 + 10;
                target.health -= dmg;

                // A health of exactly zero leaves the target alive. Only a drop below zero clamps
                // it to 0 and finishes the target.
                if (target.health < 0) {
                    target.health = 0;

                    target.finished = true;
                    // Kind 0 targets are not passed to awardKill. They trigger popup type 0 after
                    // the death effect instead.
                    if (target.kind != 0)
                        iApp.game.awardKill(target);
                    iApp.game.spawnDeathEffect(target);

                    if (target.kind == 0)
                        iApp.game.openMessageDialog(0);
                } else {
                    target.popupValue = dmg;
                    // The popup timer restarts only once it has reached 20. Hits arriving while it
                    // runs update the value without restarting it.
                    if (target.popupTimer >= 20)
                        target.popupTimer = 0;
                }
            }

            // At most one particle is consumed and at most one hit is applied per call, even when
            // several particles overlap the target.
            return;
        }
    }

    /**
     * Map collisions: a live particle whose centre lies inside the map on a
     * cell holding one of the values in tileTypes[kindIndex] is consumed.
     */
    public void killOnTiles(int kindIndex) {
        // Follow-mode and finished attacks ignore the map.
        if (finished || mode != MODE_FLY)
            return;

        for (int i = 0; i < particles.length; i++) {
            int px = particles[i].left;
            int py = particles[i].top;

            if (particles[i].spent ||
            // centre-anchor inside the map bounds + the cell under it
            // matches one of the four values of this row.
                    !(px + frameWidth / 2 >= 0 && px + frameWidth / 2 < iApp.game.mapCols * iApp.game.tileW
                            && py + frameHeight / 2 >= 0 && py + frameHeight / 2 < iApp.game.mapRows * iApp.game.tileH))
                continue;

            boolean inKillTable = false;

            for (int j = 0; j < 4; j++) {
                // groundTiles is indexed by column first, then row. The cell is the one under the
                // particle's centre. kindIndex must be 0 to 5 to select a row of tileTypes.
                if (iApp.game.groundTiles[(px + frameWidth / 2) / iApp.game.tileW][(py + frameHeight / 2) / iApp.game.tileH] == (tileTypes[kindIndex][j])) {
                    inKillTable = true;
                    break;
                }
            }

            if (!inKillTable)
                continue;

            // The particle is only marked spent. The attack becomes finished on a later update,
            // once no particle is still moving.
            particles[i].spent = true; // consume the particle
        }
    } // end killOnTiles
}
