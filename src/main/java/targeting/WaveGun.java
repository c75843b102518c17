/*
 * Keeps linked lists of fired waves and turns them into smoothed, binned ratings of guess factors,
 * with one BinStats for each requesting SurfWave. recordWave adds each wave to the front of the
 * real or the virtual list and counts it. getHitFactor and recordHit build a BinStats the first
 * time they see a SurfWave, and it fills its bins from the lists as they stand then; refreshStats
 * later adds only the newest virtual wave to every BinStats. endRound clears all BinStats, moves
 * the time offset forward, blends this round's hit energy into the hit rate, resets the flattening
 * and decay flags from that rate and trims both lists, and those flags choose which bins
 * getHitFactor reads.
 */
package targeting;

import java.util.HashMap;
import java.util.Iterator;

import robocode.TeamRobot;

/**
 * Guess factor statistics built from recorded waves. Real and virtual waves are kept
 * in separate lists, and bins are built for each requesting SurfWave.
 */
public class WaveGun {

    /**
     * Read for the current time, the round number and the width; BinStats reads the time and the
     * width as well.
     */
    TeamRobot robot;
    /**
     * Only hitsTaken is read here; while it is zero, getHitFactor uses its fixed curve and
     * updateFlags turns flattening off.
     */
    EnemyState enemy;

    // Window size
    public int windowSize = 10;
    boolean dynamicMode = false;

    // Wave history settings
    private int maxWaveCount = 6000;
    /**
     * Both caps are applied only in endRound, so during a round either list can grow past them.
     */
    private int maxVirtualWaveCount = 1000;
    /**
     * waveCount and virtualWaveCount track the lengths of the real and virtual lists, and
     * recordWave treats zero as a list with no head yet.
     */
    public int waveCount = 0;
    public int virtualWaveCount = 0;

    // Lists of waves, newest first
    private Wave realWaves;
    /**
     * Heads of singly linked lists joined through Wave.next; new waves are always put in front, so
     * each head is the newest wave.
     */
    private Wave virtualWaves;

    // BinStats for each requesting SurfWave
    public HashMap statsByWave;

    // Hit rate monitoring variables
    private double totalEnergy = 0;
    /**
     * Count of real waves over the whole battle, the divisor for the first round's hit rate.
     */
    private double waveTotal = 0;
    /**
     * recentEnergy and recentWaveTotal hold only the current round and are zeroed in endRound
     * after they are blended in.
     */
    private double recentEnergy = 0;
    private double recentWaveTotal = 0;
    /**
     * Smoothed ratio of hit energy to real waves; updateFlags compares it with 0.05 and 0.065.
     */
    private double hitRate = 0;
    /**
     * Sum of the lengths of finished rounds; it is added both to wave fire times and to BinStats
     * start times, so a wave's age is measured on one clock across rounds.
     */
    private long elapsedTime = 0;

    /**
     * Set only by updateFlags: when true, getHitFactor blends all bins and recordHit moves
     * flattenerWeight.
     */
    private boolean flattening = false;
    /**
     * When false, refreshStats adds nothing.
     */
    private boolean decayEnabled = true;

    private static final boolean active = true;

    // Time weighting
    private static long longWindow = 2500;
    /**
     * Upper bound on a BinStats time window; longWindow, 2500, bounds the realLong and virtualLong
     * bins instead.
     */
    private static long maxWaveAge = 50000;

    // Share of the long window statistics in the blended rating
    public double flattenerWeight = 0.5;

    // Precalculated Gaussian weights
    private static final double gaussWeights[] = new double[100];

    /**
     * Creates a new WaveGun. Each gun keeps its own virtual and real wave lists, as well
     * as BinStats for each requester.
     *
     * @param robot the robot the gun belongs to
     * @param enemy the state of the enemy tracked by the gun
     * @param levels not used
     * @param windowSize the initial window size
     * @param dynamicMode whether to use dynamic clustering or not
     */
    public WaveGun(TeamRobot robot, EnemyState enemy, int levels, int windowSize, boolean dynamicMode) {

        // Save important references
        this.robot = robot;
        this.enemy = enemy;
        // Keys are SurfWave objects, and SurfWave does not override equals or hashCode, so each
        // wave object gets its own BinStats.
        this.statsByWave = new HashMap();

        // Save initial window size and DC mode status
        this.windowSize = windowSize;
        this.dynamicMode = dynamicMode;

        // Precalculate some constants (integer division in the exponent)
        for (int x = 0; x < 100; x++) {
            // The exponent is an int division, so the weights go in steps: x of 0 and 1 both give
            // 1, 2 gives exp(-1), about 0.37, and 3 gives exp(-3), about 0.05; the array is
            // static, so every new gun writes the same values into it again.
            gaussWeights[x] = Math.exp((x * x) / -3);
        }
    }

    /**
     * Records a wave. Real waves and simulated or virtual waves are kept in
     * separate lists, the newest wave first.
     *
     * @param fireTime the time the wave was fired; the time of earlier rounds is added
     * @param startX stored on the wave
     * @param startY stored on the wave
     * @param targetX stored on the wave
     * @param targetY stored on the wave
     * @param bulletPower stored on the wave
     * @param azimuth stored on the wave
     * @param lateralVelocity stored clamped to [-500, 500]
     * @param distance stored as its absolute value
     * @param bearingOffset the guess factor that selects the bin
     * @param simulated whether the wave is a simulated one
     * @param virtual whether the wave is a virtual one
     */
    public void recordWave(long fireTime, double startX, double startY, double targetX,
                           double targetY, double bulletPower, double azimuth,
                           double lateralVelocity, double distance, double bearingOffset,
                           boolean simulated, boolean virtual) {

        // Create the new Wave
        Wave w = new Wave(fireTime + elapsedTime, startX, startY, targetX, targetY, bulletPower,
                          azimuth, Math.min(500, Math.max(-500, lateralVelocity)),
                          Math.abs(distance), bearingOffset);


        // Real waves and simulated waves are added to different lists
        if (simulated || virtual) {
            // A zero count means the list is empty, so the wave becomes the head; otherwise it is
            // linked in front of the old head. Trimming sets the count to the cap and never to
            // zero, so the count keeps matching the list.
            if (this.virtualWaveCount == 0) {
                this.virtualWaves = w;
            } else {
                w.next = virtualWaves;
                this.virtualWaves = w;
            }
            this.virtualWaveCount++;
        } else {
            // Only real waves feed the hit rate divisors; virtual waves never count toward them.
            this.waveTotal++;
            this.recentWaveTotal++;

            // Add the wave to the front of the list
            if (this.waveCount == 0) {
                this.realWaves = w;
            } else {
                w.next = this.realWaves;
                this.realWaves = w;
            }
            this.waveCount++;
        }
    }

    /**
     * For every requester, the newest virtual wave is added to its bins.
     */
    public void refreshStats() {
        // Don't do anything unless decaying is on
        if (!this.decayEnabled) {
            return;
        }

        // Update every requester.
        for (Iterator i = this.statsByWave.values().iterator(); i.hasNext();) {
            // Each call adds the current head of the virtual list once more, so calling it twice
            // with no new virtual wave in between counts that wave twice.
            BinStats currentStats = (BinStats)i.next();

            // Update virtual bins for the requester
            currentStats.updateBins(true);
        }
    }

    /**
     * Rates a guess factor for the requester. BinStats for the requester are
     * created on first use.
     *
     * @param w SurfWave of the requester, to find proper BinStats
     * @param angle the angle of the proposed spot
     *
     * @return rating for the guessFactor
     */
    public double getHitFactor(SurfWave w, double angle) {

        // Make statistics for new enemies on-the-fly
        if (!this.statsByWave.containsKey(w)) {
            // Make a new datum for the requester using the given surface wave
            this.statsByWave.put(w, new BinStats(w));
        }

        // Determine if statistics are available and should be used
        BinStats current = (BinStats)this.statsByWave.get(w);

        // With no virtual waves or no hits taken yet, the bins are not read and a fixed curve in
        // the angle is returned; the requester's BinStats has still been built above.
        if (this.virtualWaves == null || enemy.hitsTaken == 0) {
            /*
             * Without data, assume a peak around the predicted position.
             */
            return 1 / (Geometry.square(Math.abs(angle) + 1));
        } else if (!this.flattening) {

            /*
             * If normal surfing is to be done, virtual bins are used
             */
            return current.getVirtualFactor(angle);
        } else {

            /*
             * If flattening, blend all bins
             */
            return current.getBlendedFactor(angle);
        }
    }

    /**
     * Records a hit: updates the hit rate sums and, while flattening,
     * adjusts the flattener weight.
     *
     * @param w SurfWave of the requester, to find proper BinStats
     * @param angle the angle from enemy to bullet
     * @param bulletPower the power of the fired bullet
     * @param bulletSpeed the speed of the fired bullet
     */
    public void recordHit(SurfWave w, double angle, double bulletPower, double bulletSpeed) {

        // Hit rate calculation
        if (bulletPower > 0) {
            // Rearranged, energy is 0.059 times bulletSpeed times bulletPower over 18: power 2 at
            // speed 14 gives 0.059 * 28 / 18, about 0.092. A power of zero or less adds nothing,
            // but the method still goes on.
            double energy = 0.059 / (18.0 / bulletSpeed / bulletPower);
            this.totalEnergy += energy;
            this.recentEnergy += energy;
        }

        // Return immediately if only basic average statistics are to be kept
        if (!this.flattening) {
            // Outside flattening a hit only feeds the hit rate; no BinStats is built or read.
            return;
        }

        // Make new record on-the-fly
        if (!this.statsByWave.containsKey(w)) {
            this.statsByWave.put(w, new BinStats(w));
        }

        // Statistics retrieval before flattening
        BinStats current = (BinStats)this.statsByWave.get(w);
        // Short window sum against long window sum at the hit angle; each getter counts a zero
        // total as a zero rating.
        double realPeakLong = current.getCombinedFactor(angle);
        // Each step below moves flattenerWeight a fifth of the way toward 1 or 0, for example from
        // 0.5 to 0.6 when the long rating is higher, or to 0.4 when it is lower; equal ratings
        // leave it as it is. BinStats copies the weight only when it is built, so a change reaches
        // only BinStats built afterwards.
        double virtualPeakLong = current.getCombinedLongFactor(angle);

        // Move the flattener weight towards the window with the higher rating
        if (realPeakLong < virtualPeakLong) {
            // Increase real-flattener ratio
            this.flattenerWeight += (1 - this.flattenerWeight) / 5d;
        } else if (realPeakLong > virtualPeakLong) {
            // Decrease real-flattener ratio
            this.flattenerWeight += (0 - this.flattenerWeight) / 5d;
        }
    }

    /**
     * At the end of the round all BinStats are cleared, the hit rate is
     * updated, the flags are set and the wave lists are trimmed.
     */
    public void endRound() {

        // Cleanups
        this.statsByWave.clear();
        // Clearing means every requester rebuilds its bins next round with the new flags and
        // weight. robot.getTime() counts within the round, so elapsedTime grows by this round's
        // length.
        this.elapsedTime += robot.getTime();

        // Determine hit rate for this round
        if (this.recentWaveTotal == 0) {
            // A round with no real wave has no ratio of its own and leaves the hit rate as it is.
        } else if (robot.getRoundNum() == 0) {
            // The first round uses the plain ratio over all real waves.
            this.hitRate = this.totalEnergy / this.waveTotal;
        } else {
            // Later rounds keep 80% of the old rate and add 20% of this round's ratio: an old 0.06
            // and a round ratio of 0.10 give 0.048 + 0.02 = 0.068.
            this.hitRate *= 0.8d;
            this.hitRate += 0.2d * this.recentEnergy / this.recentWaveTotal;
        }
        // Zeroed only after being blended in, so the next round starts its own ratio.
        this.recentEnergy = 0;
        this.recentWaveTotal = 0;

        // Update flags
        this.updateFlags();

        // Remove unused real waves
        if (this.waveCount > this.maxWaveCount) {

            // The loop steps maxWaveCount - 1 times, which leaves old on the maxWaveCount-th wave,
            // and cutting its next drops every older wave; with a cap of 3 it steps twice, from
            // wave 1 to wave 3.
            Wave old = this.realWaves;

            // Advance "old" to the last wave to keep.
            for (int x = 1; x < this.maxWaveCount; x++) {
                old = old.next;
            }
            old.next = null;
            this.waveCount = this.maxWaveCount;
        }

        // Remove unused virtual waves
        if (this.virtualWaveCount > this.maxVirtualWaveCount) {

            // Same trimming as for real waves, with maxVirtualWaveCount as the cap.
            Wave old2 = this.virtualWaves;

            // Advance "old2" to the last wave to keep.
            for (int x = 1; x < this.maxVirtualWaveCount; x++) {
                old2 = old2.next;
            }
            old2.next = null;
            this.virtualWaveCount = this.maxVirtualWaveCount;
        }

        // Runs last, after the flags are set and both lists are trimmed.
        onUpdate();
    }

    /**
     * Updates flattening and decay flags based on hit rate and enemy.
     */
    public void updateFlags() {

        // No hits taken?
        if (enemy.hitsTaken == 0) {

            // Confident in dodging
            this.flattening = false;
            // Once hits have been taken, a hit rate between 0.05 and 0.065 leaves both flags
            // false; above 0.065 only flattening is on, and below 0.05 only decay is on.
            this.decayEnabled = true;
        } else {

            // Flatten if the hit rate is high
            this.flattening = this.hitRate > 0.065;


            // Decay only while the hit rate is low
            this.decayEnabled = this.hitRate < 0.05;
        }
    }

    /**
     * Histograms over guess factor bins for one requester: a short and a long window for real
     * waves and for virtual waves, each with a running total so that ratings come out as
     * fractions. The number of bins is set once from the requester's bullet speed and distance.
     */
    public class BinStats {

        double maxEscapeAngle, binWidth;

        // 3 halfwidths = about 99%
        int halfBins, binCount;

        // Arrays of bins (for virtual and real waves)
        double[] real, realLong, virtual, virtualLong;
        /**
         * Each total is the sum of the amounts added to its array and serves as the divisor in the
         * matching getter. updateBins(false) and updateRealBins reset only the totals, not the
         * arrays, and the constructor calls them on fresh arrays.
         */
        double realTotal = 0;
        double realLongTotal = 0;
        double virtualTotal = 0;
        double virtualLongTotal = 0;

        // Current SurfWave
        SurfWave wave;
        /**
         * scale and maxScale both start at 100, and scale multiplies every difference in
         * computeWeight; flattenRatio is copied from flattenerWeight here and is not updated
         * afterwards.
         */
        double scale, maxScale, flattenRatio;

        // Times saved
        long startTime;
        /**
         * windowTime is the age span of waves that are read: all the time so far, up to
         * maxWaveAge.
         */
        long windowTime;

        public BinStats(SurfWave wave) {
            // Uses the same clock as Wave.fireTime, which also has elapsedTime added, so startTime
            // - fireTime is a wave's age.
            this.startTime = elapsedTime + robot.getTime();
            this.windowTime = Math.min(this.startTime, maxWaveAge);
            this.wave = wave;

            // Escape angle and bot width in unit angles
            maxEscapeAngle = Math.asin(8 / this.wave.bulletSpeed);
            // Example: a bullet speed of 11 gives asin(8 / 11), about 0.814, and a width of 36 at
            // distance 400 gives a bin width of 0.09.
            binWidth = robot.getWidth() / this.wave.distance;

            /**
             * Number of bins on each side, by the 3 sigma rule
             */
            halfBins = Math.min(49, (int)Math.ceil(3 * maxEscapeAngle / binWidth));
            // With those numbers halfBins is ceil(3 * 0.814 / 0.09) = 28 and binCount is 57, an
            // odd count, so one bin sits at guess factor 0. The smoothing loops index gaussWeights
            // by distance between bins, up to binCount - 1; capping halfBins at 49 keeps that
            // below its 100 entries for a wave fired from any distance.
            binCount = (halfBins * 2) + 1;
            real = new double[binCount];
            virtual = new double[binCount];
            realLong = new double[binCount];
            virtualLong = new double[binCount];

            this.scale = 100d;
            this.maxScale = 100d;

            this.flattenRatio = flattenerWeight;

            // Update the bins
            this.updateBins(false);

            // Real bins are filled only when flattening is on at this point. The flags change only
            // in endRound, which also clears every BinStats, so real bins are read only by
            // BinStats built while flattening was on.
            if (flattening) {
                this.updateRealBins();
            }
        }

        /**
         * Fills the virtual bins. Each wave is weighted by its similarity to the
         * requesting SurfWave; a smaller weight counts more.
         *
         * @param v if true, only the newest virtual wave is added; otherwise the totals
         * are reset and all virtual waves inside the time window are added
         */
        public void updateBins(boolean v) {

            // Weight of the current wave
            double weight;

            // Add only the newest virtual wave
            if (v) {
                // The refreshed wave counts 1 / weight with no age factor, while the full pass
                // counts 100 / weight scaled by age, so it weighs a hundredth of a new wave of
                // equal weight in the full pass; it also goes into the long bins whatever its age.
                if (virtualWaves != null) {
                    weight = computeWeight(virtualWaves);
                    virtual[binIndex(virtualWaves.bearingOffset, binCount)] += 1 / weight;
                    this.virtualTotal += 1 / weight;
                    virtualLong[binIndex(virtualWaves.bearingOffset, binCount)] += 1 / weight;
                    this.virtualLongTotal += 1 / weight;
                }
            } else {

                // Reset the virtual totals
                this.virtualTotal = 0;
                // Only the totals are reset; the pass below adds onto whatever the arrays already
                // hold.
                this.virtualLongTotal = 0;

                // Walk from the newest wave back until the time window is left
                Wave currentWave = virtualWaves;
                // The list runs newest first, so ages only grow along it, and the loop can stop at
                // the first wave whose age reaches windowTime.
                for (int x = 0; currentWave != null && this.startTime - currentWave.fireTime < this.windowTime; x++) {
                    weight = computeWeight(currentWave);

                    // Weight falls linearly from 1 to 0 across the window
                    virtual[binIndex(currentWave.bearingOffset, binCount)] += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / windowTime));
                    // Example: weight 2, age 500 and windowTime 5000 add 50 * (1 - 0.1) = 45 to
                    // both the bin and the total.
                    this.virtualTotal += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / windowTime));

                    // Long bins only take waves inside longWindow
                    if ((this.startTime - currentWave.fireTime) < longWindow) {
                        // The same wave in the long bins: with longWindow 2500, age 500 adds 50 *
                        // (1 - 0.2) = 40; waves 2500 or more ticks old are left out of them.
                        virtualLong[binIndex(currentWave.bearingOffset, binCount)] += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / longWindow));
                        this.virtualLongTotal += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / longWindow));
                    }
                    currentWave = currentWave.next;
                }
            }
        }

        /**
         * Fills the real bins from all real waves inside the time window.
         */
        public void updateRealBins() {

            // Reset the real totals
            this.realTotal = 0;
            // Same pass as updateBins(false), but over the real list, filling real and realLong.
            this.realLongTotal = 0;

            // Weight of the current wave and the smallest one seen
            double weight;
            double minWeight = Double.POSITIVE_INFINITY;

            // Walk from the newest wave back until the time window is left
            Wave currentWave = realWaves;
            for (int x = 0; currentWave != null && this.startTime - currentWave.fireTime < this.windowTime; x++) {
                weight = computeWeight(currentWave);

                if (weight < minWeight) {
                    minWeight = weight;
                }

                // Weight falls linearly from 1 to 0 across the window
                real[binIndex(currentWave.bearingOffset, binCount)] += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / windowTime));
                this.realTotal += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / windowTime));

                // Long bins only take waves inside longWindow
                if ((this.startTime - currentWave.fireTime) < longWindow) {
                    realLong[binIndex(currentWave.bearingOffset, binCount)] += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / longWindow));
                    this.realLongTotal += (100 / weight) * (1 - ((double)(this.startTime - currentWave.fireTime) / longWindow));
                }
                currentWave = currentWave.next;
            }
        }

        /**
         * Computes how far a wave is from the requesting SurfWave: one plus the
         * sum of the squared, scaled attribute differences.
         *
         * @param currentWave the wave for which the weight is to be calculated.
         * @return the weight; smaller means more similar.
         */
        private double computeWeight(Wave currentWave) {
            // Each term subtracts a field of the requesting SurfWave from a field of the Wave,
            // divides by a fixed span, multiplies by scale and passes the result through
            // Geometry.square; 1 is added to the sum. Callers divide by this value.
            return 1 + Geometry.square((currentWave.startX - (wave.distance / wave.bulletSpeed)) / 50d * this.scale) +
                    Geometry.square((currentWave.distance - wave.lateralOffset) / 180d * this.scale) +
                    Geometry.square((currentWave.startY - this.wave.velocity) / 8d * this.scale) +
                    Geometry.square((currentWave.bulletPower - this.wave.weight) / 100d * this.scale) +
                    Geometry.square((currentWave.lateralVelocity - this.wave.wallDistanceCW) / 1000d * this.scale);
        }

        /**
         * Gets the guess factor of the virtual bin and nearby bins
         * for the requester.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the smoothed virtual bin value relative to the virtual total
         */
        public double getVirtualFactor(double guessFactor) {

            // Safety check
            if (this.virtualTotal == 0) {
                // Returning 0 when there is no data also keeps the division at the end from
                // dividing by zero.
                return 0;
            }
            double windowSum = 0;
            // Example: with 57 bins, guess factor 0 maps to index 28.
            int indexMap = binIndex(guessFactor, this.binCount);

            // The two loops weight every bin by gaussWeights at its distance from indexMap: the
            // bin itself and its direct neighbours get 1, bins two away about 0.37 and bins three
            // away about 0.05.
            for (int i = 0; i < indexMap; i++) {
                windowSum += virtual[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                windowSum += virtual[i] * gaussWeights[i - indexMap];
            }
            // Dividing by the total turns the smoothed amount into a fraction of all the weight,
            // so histories of different sizes give comparable ratings.
            return windowSum / this.virtualTotal;
        }

        /**
         * Gets the guess factor of the virtual long bin and nearby bins
         * for the requester.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the smoothed long virtual bin value relative to the long virtual total
         */
        public double getVirtualLongFactor(double guessFactor) {

            // Safety check
            if (this.virtualLongTotal == 0) {
                // Same smoothing as getVirtualFactor, over the long virtual bins.
                return 0;
            }

            double windowSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            for (int i = 0; i < indexMap; i++) {
                windowSum += virtualLong[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                windowSum += virtualLong[i] * gaussWeights[i - indexMap];
            }
            return windowSum / this.virtualLongTotal;
        }

        /**
         * Gets the guess factor of the bin and nearby bins
         * for the requester.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the smoothed real bin value relative to the real total
         */
        public double getRealFactor(double guessFactor) {

            // Safety check
            if (this.realTotal == 0) {
                // Same smoothing, over the real bins.
                return 0;
            }
            double windowSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            for (int i = 0; i < indexMap; i++) {
                windowSum += real[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                windowSum += real[i] * gaussWeights[i - indexMap];
            }
            return windowSum / this.realTotal;
        }

        /**
         * Gets the guess factor of the long bin and nearby bins
         * for the requester.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the smoothed long real bin value relative to the long real total
         */
        public double getRealLongFactor(double guessFactor) {

            // Safety check
            if (this.realLongTotal == 0) {
                // Same smoothing, over the long real bins.
                return 0;
            }
            double windowSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            for (int i = 0; i < indexMap; i++) {
                windowSum += realLong[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                windowSum += realLong[i] * gaussWeights[i - indexMap];
            }
            return windowSum / this.realLongTotal;
        }

        /**
         * Gets the guess factor of the max bin and nearby bins
         * for the requester.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the percentage that the guessFactor was picked
         * versus the most popular one
         */
        public double getRealPeakRatio(double guessFactor) {
            int maxIndex = 0;

            // Only a strictly larger bin replaces maxIndex, so on ties the lower index is kept.
            for (int i = 1; i < this.binCount; i++) {
                if (real[i] > real[maxIndex]) {
                    maxIndex = i;
                }
            }
            // Compares the raw bin at the guess factor, with no smoothing, with the largest raw
            // bin.
            return real[binIndex(guessFactor, this.binCount)] /
                real[maxIndex];
        }

        /**
         * Gets the percentage that a guess factor was picked
         * over the maximum.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the percentage that the guessFactor was picked
         * versus the most popular one
         */
        public double getVirtualPeakRatio(double guessFactor) {

            // Index of peak factor
            int maxIndex = 0;

            for (int i = 1; i < this.binCount; i++) {
                if (virtualLong[i] > virtualLong[maxIndex]) {
                    maxIndex = i;
                }
            }
            return virtualLong[binIndex(guessFactor, this.binCount)] /
                virtualLong[maxIndex];
        }

        /**
         * Blends the short and long window ratings of the real and virtual
         * bins by the flatten ratio.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the blended rating for the guessFactor
         */
        public double getBlendedFactor(double guessFactor) {

            // Safety check - don't flatten without data!
            if (this.realTotal == 0) {
                // Without real data the rating is the virtual one alone.
                return getVirtualFactor(guessFactor);
            }

            // Determine the effective values of the guessfactor
            double realSum = 0;
            double realLongSum = 0;
            double virtualSum = 0;
            double virtualLongSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            // One pass builds all four smoothed sums with the same weights the single getters use.
            for (int i = 0; i < indexMap; i++) {
                realSum += real[i] * gaussWeights[indexMap - i];
                virtualSum += virtual[i] * gaussWeights[indexMap - i];
                realLongSum += realLong[i] * gaussWeights[indexMap - i];
                virtualLongSum += virtualLong[i] * gaussWeights[indexMap - i];
            }

            // After these loops the result is (1 - flattenRatio) times the short pair of ratings
            // plus flattenRatio times the long pair; at 0.5 both pairs count half.
            for (int i = indexMap; i < this.binCount; i++) {
                realSum += real[i] * gaussWeights[i - indexMap];
                virtualSum += virtual[i] * gaussWeights[i - indexMap];
                realLongSum += realLong[i] * gaussWeights[i - indexMap];
                virtualLongSum += virtualLong[i] * gaussWeights[i - indexMap];
            }

            // Take weighted average according to flattener ratio
            return (1 - this.flattenRatio) * ((realSum / this.realTotal) + (virtualSum / this.virtualTotal)) +
                this.flattenRatio * ((realLongSum / this.realLongTotal) + (virtualLongSum / this.virtualLongTotal));
        }

        /**
         * Sums the short window ratings of the real and virtual bins.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the combined short window rating
         */
        public double getCombinedFactor(double guessFactor) {

            // Determine the effective values of the guessfactor
            double realSum = 0;
            double virtualSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            for (int i = 0; i < indexMap; i++) {
                realSum += real[i] * gaussWeights[indexMap - i];
                virtualSum += virtual[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                realSum += real[i] * gaussWeights[i - indexMap];
                virtualSum += virtual[i] * gaussWeights[i - indexMap];
            }
            // A zero total adds 0 instead of being used as a divisor.
            return (this.realTotal == 0 ? 0 : realSum / this.realTotal) + 
                (this.virtualTotal == 0 ? 0 : virtualSum / this.virtualTotal);
        }

        /**
         * Sums the long window ratings of the real and virtual bins.
         *
         * @param guessFactor the input guess factor for which
         * to check proximity to the max.
         *
         * @return the combined long window rating
         */
        public double getCombinedLongFactor(double guessFactor) {

            // Determine the effective values of the guessfactor
            double realSum = 0;
            double virtualSum = 0;
            int indexMap = binIndex(guessFactor, this.binCount);

            for (int i = 0; i < indexMap; i++) {
                realSum += realLong[i] * gaussWeights[indexMap - i];
                virtualSum += virtualLong[i] * gaussWeights[indexMap - i];
            }

            for (int i = indexMap; i < this.binCount; i++) {
                realSum += realLong[i] * gaussWeights[i - indexMap];
                virtualSum += virtualLong[i] * gaussWeights[i - indexMap];
            }
            // As in getCombinedFactor, a zero total adds 0.
            return (this.realLongTotal == 0 ? 0 : realSum / this.realLongTotal) + 
                (this.virtualLongTotal == 0 ? 0 : virtualSum / this.virtualLongTotal);
        }

    }

    /**
     * One recorded shot and a node of a newest-first list; recordWave has already added
     * elapsedTime to its fireTime.
     */
    public class Wave {

        public long fireTime;
        public double startX;
        public double startY;
        public double targetX;
        public double targetY;
        public double bulletPower;
        public double azimuth;
        public double lateralVelocity;
        public double distance;
        public double bearingOffset;
        /**
         * Link to the next older wave; null ends the list, and endRound cuts the list at a node by
         * setting this to null.
         */
        public Wave next;

        public Wave(long fireTime, double startX, double startY, double targetX, double targetY,
                    double bulletPower, double azimuth, double lateralVelocity,
                    double distance, double bearingOffset) {
            this.fireTime = fireTime;
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
            this.bulletPower = bulletPower;
            this.azimuth = azimuth;
            this.lateralVelocity = lateralVelocity;
            this.distance = distance;
            this.bearingOffset = bearingOffset;
        }
    }

    /**
     * Maps a guess factor in [-1, 1] to a bin index from 0 to binCount - 1.
     */
    private int binIndex(double guessFactor, int binCount) {
        // Example with 57: 0 gives 0.5 * 57 + 0.5 = 29, minus 1 is 28, the middle bin; 1 gives
        // 57.5, rounded to 58, minus 1 is 57, clamped to 56; -1 gives 0.5, rounded to 1, minus 1
        // is 0. Values outside the range clamp to the end bins.
        return Math.max(0, Math.min(binCount - 1, (int)Math.round(((guessFactor + 1) / 2d) * binCount + 0.5) - 1));
    }

    /**
     * Called at the end of each round; does nothing here.
     */
    public void onUpdate() {
    }

}
