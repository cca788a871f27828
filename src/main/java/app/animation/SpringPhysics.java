/*
 * Models a mass on a spring whose displacement from the target obeys m·x'' + c·x' + k·x = 0, using
 * closed-form solvers. setTarget, animateTo and configure build a solver from the current
 * displacement and velocity and reset startTime. start instead parks the value on the target with
 * a motionless solver. Getters take elapsed seconds, or any negative value to mean now, measured
 * as elapsedRealtime minus startTime. Each solver estimates, while being constructed, when the
 * displacement enters the positionThreshold band, and getSettleDuration reports that estimate in
 * milliseconds.
 */
package app.animation;

import android.os.SystemClock;

import java.math.BigDecimal;

public class SpringPhysics extends PhysicalModel {
    /**
     * Evaluates to 0.001, the factor from milliseconds to seconds.
     */
    public static final float MS_TO_SECONDS = new BigDecimal("1").divide(new BigDecimal("1000")).floatValue();
    private float damping = 15.0f;
    private float mass = 1.0f;
    private Solver solver;
    private float stiffness = 800.0f;

    /**
     * Its value, velocity and acceleration stay at the zeros set by Solver, so getPosition returns
     * the target exactly and getVelocity returns 0 at any time.
     */
    private class ConstantSolver extends Solver {
        private ConstantSolver() {
            super();
        }

        @Override
        public float positionAt(float time) {
            return this.value;
        }

        @Override
        public float velocityAt(float time) {
            return this.velocity;
        }

        @Override
        public float accelerationAt(float time) {
            return this.acceleration;
        }

        @Override
        protected float getSettleTime() {
            return 0.0f;
        }

        @Override
        protected float computeSettleTime() {
            return 0.0f;
        }
    }

    /**
     * Displacement is (offsetTerm + slopeTerm·t)·e^(rate·t), the repeated-root solution used when
     * c² equals 4mk.
     */
    private class CriticallyDampedSolver extends Solver {
        float offsetTerm;
        float rate;
        float slopeTerm;

        CriticallyDampedSolver(float offsetTerm, float slopeTerm, float rate) {
            super();
            this.offsetTerm = offsetTerm;
            this.slopeTerm = slopeTerm;
            this.rate = rate;
            initialize();
        }

        @Override
        public float positionAt(float time) {
            this.value = (float) ((this.offsetTerm + (this.slopeTerm * time)) * Math.pow(Math.E, (double) (this.rate * time)));
            return this.value;
        }

        @Override
        public float velocityAt(float time) {
            float r = this.rate;
            float e = (float) Math.pow(Math.E, (double) (this.rate * time));
            float offset = this.offsetTerm;
            float slope = this.slopeTerm;
            // Product rule: r·(offset + slope·t)·e comes from the exponential, and slope·e comes
            // from the linear factor.
            this.velocity = (r * (offset + (time * slope)) * e) + (slope * e);
            return this.velocity;
        }

        @Override
        public float accelerationAt(float time) {
            float r = this.rate;
            float e = (float) Math.pow(Math.E, (double) (this.rate * time));
            float offset = this.offsetTerm;
            float slope = this.slopeTerm;
            // Differentiating once more doubles the cross term, giving 2·slope·r·e plus r²·(offset
            // + slope·t)·e.
            this.acceleration = ((r * r) * (offset + (time * slope)) * e) + ((slope * 2.0f) * r * e);
            return this.acceleration;
        }

        @Override
        protected float getSettleTime() {
            return this.settleTime;
        }

        @Override
        protected float computeSettleTime() {
            // Velocity is zero where slope + rate·(offset + slope·t) = 0, solved here for t. A
            // negative or infinite t falls back to 0, and the method returns the displacement at
            // that time, not the time itself.
            float t = -((this.offsetTerm + (this.slopeTerm / this.rate)) / this.slopeTerm);
            if (t < 0.0f || Float.isInfinite(t)) {
                t = 0.0f;
            }
            return positionAt(t);
        }

        protected final void initialize() {
            // The guess is where acceleration vanishes, t = -(offset + 2·slope/rate)/slope; solve
            // starts from 0 and uses it to seed the settle search.
            solve(0.0f, -((this.offsetTerm + ((this.slopeTerm * 2.0f) / this.rate)) / this.slopeTerm));
        }
    }

    /**
     * Displacement is coeffA·e^(rateA·t) + coeffB·e^(rateB·t), the two-real-root solution used
     * when c² exceeds 4mk.
     */
    private class OverdampedSolver extends Solver {
        float coeffA;
        float coeffB;
        float rateA;
        float rateB;

        OverdampedSolver(float coeffA, float coeffB, float rateA, float rateB) {
            super();
            this.coeffA = coeffA;
            this.coeffB = coeffB;
            this.rateA = rateA;
            this.rateB = rateB;
            initialize();
        }

        @Override
        public float positionAt(float time) {
            this.value = (this.coeffA * ((float) Math.pow(Math.E, (double) (this.rateA * time)))) + (this.coeffB * ((float) Math.pow(Math.E, (double) (this.rateB * time))));
            return this.value;
        }

        @Override
        public float velocityAt(float time) {
            this.velocity = (this.coeffA * this.rateA) * ((float) Math.pow(Math.E, (double) (this.rateA * time))) + (this.coeffB * this.rateB) * ((float) Math.pow(Math.E, (double) (this.rateB * time)));
            return this.velocity;
        }

        @Override
        public float accelerationAt(float time) {
            this.acceleration = (this.coeffA * this.rateA) * this.rateA * ((float) Math.pow(Math.E, (double) (this.rateA * time))) + (this.coeffB * this.rateB) * this.rateB * ((float) Math.pow(Math.E, (double) (this.rateB * time)));
            return this.acceleration;
        }

        @Override
        protected float getSettleTime() {
            return this.settleTime;
        }

        @Override
        protected float computeSettleTime() {
            // Velocity is zero where coeffA·rateA·e^(rateA·t) = -coeffB·rateB·e^(rateB·t), and
            // taking logs of both magnitudes gives this t. With coeffA 1/3, rateA -20, coeffB -4/3
            // and rateB -5, both magnitudes are 20/3, so t is 0 and the result is the starting
            // displacement.
            float ct = (((float) Math.log((double) Math.abs(this.coeffA * this.rateA))) - ((float) Math.log((double) Math.abs((-this.coeffB) * this.rateB)))) / (this.rateB - this.rateA);
            if (ct < 0.0f || Float.isInfinite(ct)) {
                ct = 0.0f;
            }
            return positionAt(ct);
        }

        protected final void initialize() {
            // The same log step with one more rate factor gives the time where acceleration
            // vanishes, used as the first guess for solve.
            solve(0.0f, (((float) Math.log((double) Math.abs((this.coeffA * this.rateA) * this.rateA))) - ((float) Math.log((double) Math.abs(((-this.coeffB) * this.rateB) * this.rateB)))) / (this.rateB - this.rateA));
        }
    }

    /**
     * Each subclass supplies closed-form displacement, velocity and acceleration relative to the
     * target, and every evaluation also writes its result to value, velocity or acceleration.
     * Subclass constructors call initialize, which stores settleTime in seconds, with -1 when the
     * search found no time.
     */
    private abstract class Solver {
        protected float acceleration;
        /**
         * Holds 17 displacement samples spanning 16 equal steps of the interval findRoot searches.
         */
        private float[] samples;
        protected float settleTime;
        protected float value;
        protected float velocity;

        protected abstract float accelerationAt(float time);

        protected abstract float computeSettleTime();

        protected abstract float getSettleTime();

        protected abstract float positionAt(float time);

        protected abstract float velocityAt(float time);

        protected Solver() {
            this.value = 0.0f;
            this.velocity = 0.0f;
            this.acceleration = 0.0f;
            this.samples = new float[17];
            this.settleTime = 0.0f;
        }

        /**
         * Searches for a time at which |displacement| is within positionThreshold, starting from
         * startT and a first guess. It stores 0 when a Newton step leaves the valid range and -1
         * after 999 Newton steps without reaching the band.
         */
        protected void solve(float startT, float initialValue) {
            int i;
            float t = initialValue;
            float position;
            if (t >= 0.0f && !Float.isInfinite(initialValue) && !Float.isNaN(initialValue)) {
                // pull the guess back towards startT until it leaves the threshold band
                position = positionAt(t);
                i = 0;
                // While the guess lies inside the band it is halved towards startT, for example
                // 0.8 then 0.4 with startT 0, until it lands outside; after 999 halvings that
                // guess is kept as the settle time.
                while (SpringPhysics.this.isBelow(Math.abs(position), SpringPhysics.this.positionThreshold, 0.0f)) {
                    i++;
                    if (i <= 999) {
                        t = (float) (((double) (startT + t)) / 2.0d);
                        position = positionAt(t);
                    } else {
                        this.settleTime = t;
                        return;
                    }
                }
                startT = t;
            }
            // Newton iteration towards the point where the position enters the threshold band
            position = positionAt(startT);
            i = 0;
            float endT = startT;
            float v = velocityAt(endT);
            while (SpringPhysics.this.isAbove(Math.abs(position), SpringPhysics.this.positionThreshold, 0.0f)) {
                i++;
                if (i <= 999) {
                    // Newton step on the displacement itself, t ← t − x/v, which heads for its
                    // zero and stops as soon as |x| is no longer above positionThreshold.
                    endT -= position / v;
                    // A negative, NaN or infinite time, as when the velocity is 0, ends the search
                    // with settle time 0.
                    if (endT < 0.0f || Float.isNaN(endT) || Float.isInfinite(endT)) {
                        this.settleTime = 0.0f;
                        return;
                    } else {
                        position = positionAt(endT);
                        v = velocityAt(endT);
                    }
                } else {
                    break;
                }
            }
            if (i > 999) {
                // The -1 marks a failed search; getSettleDuration turns it into 500 ms.
                this.settleTime = -1.0f;
            } else {
                this.settleTime = endT;
            }
        }

        /**
         * Looks in [startT, endT] for the first sampled crossing of either band edge and refines
         * that time by interpolation, then by Newton steps until it is inside the band. It returns
         * startT when no crossing is sampled and -1 when 999 Newton steps do not reach the band.
         */
        protected float findRoot(float startT, float endT) {
            float step = (endT - startT) / 16.0f;
            float precision = SpringPhysics.this.positionThreshold;
            for (int i = 0; i < 17; i++) {
                this.samples[i] = positionAt(((float) i) * step + startT);
            }
            boolean flag = false;
            for (int i = 1; i < 17; i++) {
                float threshold = SpringPhysics.this.positionThreshold;
                // A negative product means neighbouring samples lie on opposite sides of
                // +threshold; precision then records which edge to interpolate to.
                if ((this.samples[i - 1] - threshold) * (this.samples[i] - threshold) < 0.0f) {
                    flag = true;
                    precision = threshold;
                    break;
                }
                // The same test against -threshold, for displacements below the target.
                if ((this.samples[i - 1] + threshold) * (this.samples[i] + threshold) < 0.0f) {
                    flag = true;
                    precision = -threshold;
                    break;
                }
            }
            if (!flag) {
                return startT;
            }
            // narrow the sampled interval while its end stays inside the threshold band
            float nextEndT = interpolate(precision, startT, endT);
            while (true) {
                float prevEndT = endT;
                endT = nextEndT;
                // precisionMs is in milliseconds, hence the division by 1000; an estimate that
                // moved less than that also ends the narrowing, and otherwise the shorter interval
                // is resampled.
                if (!(Math.abs(positionAt(endT)) < SpringPhysics.this.positionThreshold)
                        || prevEndT - endT < PhysicalModel.precisionMs / 1000.0f) {
                    break;
                }
                step = (endT - startT) / 16.0f;
                for (int i = 0; i < 17; i++) {
                    this.samples[i] = positionAt(((float) i) * step + startT);
                }
                nextEndT = interpolate(precision, startT, endT);
            }
            float position = positionAt(endT);
            float v = velocityAt(endT);
            float iterations = 0.0f;
            // Newton steps as in solve, capped at 999; checkBound turns an exhausted count into
            // -1.
            while (SpringPhysics.this.isAbove(Math.abs(position), SpringPhysics.this.positionThreshold, 0.0f)) {
                float nextIterations = iterations + 1.0f;
                if (!(iterations < 999.0f)) {
                    iterations = nextIterations;
                    break;
                }
                endT -= position / v;
                position = positionAt(endT);
                v = velocityAt(endT);
                iterations = nextIterations;
            }
            return checkBound(iterations, endT);
        }

        private float interpolate(float precision, float startT, float endT) {
            float step = (endT - startT) / 16.0f;
            // The velocity sign at the midpoint decides whether the displacement is rising or
            // falling through the interval; the midpoint goes through a BigDecimal built from the
            // float sum.
            boolean positive = velocityAt(new BigDecimal(endT + startT).divide(new BigDecimal("2")).floatValue()) > 0.0f;
            for (int i = 1; i < 17; i++) {
                float deltaSamples = this.samples[i] - this.samples[i - 1];
                if (positive && this.samples[i] >= precision) {
                    // Equal neighbouring samples return the left sample time instead of dividing
                    // by zero.
                    if (deltaSamples == 0.0f) {
                        return startT + ((float) (i - 1)) * step;
                    }
                    // Linear interpolation between samples. With startT 0, step 0.1, precision
                    // 0.01, and samples 0.004 and 0.012 at i = 3 and 4, the fraction is
                    // 0.006/0.008 = 0.75 and the result is 0.375.
                    return startT + (((float) (i - 1)) + ((precision - this.samples[i - 1]) / deltaSamples)) * step;
                }
                if (!positive && this.samples[i] <= precision) {
                    if (deltaSamples == 0.0f) {
                        return startT + ((float) (i - 1)) * step;
                    }
                    // The falling case is measured back from sample i; deltaSamples is negative
                    // here, so dividing the non-positive gap by it gives a fraction to subtract
                    // from i.
                    return startT + (((float) i) - ((this.samples[i] - precision) / deltaSamples)) * step;
                }
            }
            // When no sample reaches precision in the sensed direction, the interval end is
            // returned unchanged.
            return endT;
        }

        private float checkBound(float iterations, float endT) {
            return iterations <= 999.0f ? endT : -1.0f;
        }
    }

    /**
     * Displacement is e^(decayRate·t)·(cosAmplitude·cos(frequency·t) +
     * sinAmplitude·sin(frequency·t)), used when c² is below 4mk.
     */
    private class UnderdampedSolver extends Solver {
        float cosAmplitude;
        float decayRate;
        float frequency;
        float sinAmplitude;

        UnderdampedSolver(float cosAmplitude, float sinAmplitude, float frequency, float decayRate) {
            super();
            this.cosAmplitude = cosAmplitude;
            this.sinAmplitude = sinAmplitude;
            this.frequency = frequency;
            this.decayRate = decayRate;
            initialize();
        }

        @Override
        public float positionAt(float time) {
            this.value = ((float) Math.pow(Math.E, (double) (this.decayRate * time))) * ((this.cosAmplitude * ((float) Math.cos((double) (this.frequency * time)))) + (this.sinAmplitude * ((float) Math.sin((double) (this.frequency * time)))));
            return this.value;
        }

        @Override
        public float velocityAt(float time) {
            float e = (float) Math.pow(Math.E, (double) (this.decayRate * time));
            float c = (float) Math.cos((double) (this.frequency * time));
            float s = (float) Math.sin((double) (this.frequency * time));
            float decay = this.decayRate;
            float sinAmp = this.sinAmplitude;
            float freq = this.frequency;
            float cosAmp = this.cosAmplitude;
            this.velocity = (((sinAmp * freq) * c) - ((cosAmp * freq) * s)) * e;
            // Adds the decay part of the product rule: decay·e times the undifferentiated bracket.
            this.velocity += (decay * e) * ((sinAmp * s) + (cosAmp * c));
            return this.velocity;
        }

        @Override
        public float accelerationAt(float time) {
            float e = (float) Math.pow(Math.E, (double) (this.decayRate * time));
            float c = (float) Math.cos((double) (this.frequency * time));
            float s = (float) Math.sin((double) (this.frequency * time));
            float r = this.decayRate;
            float sinAmp = this.sinAmplitude;
            float freq = this.frequency;
            float cosAmp = this.cosAmplitude;
            // The first and last terms are identical; together they form the 2·r·e·(derivative of
            // the bracket) cross term of the second derivative.
            this.acceleration = (r * e * ((sinAmp * freq * c) - (cosAmp * freq * s)))
                    + ((((-sinAmp) * freq * freq * s) - (cosAmp * freq * freq * c)) * e)
                    + (r * r * e * ((sinAmp * s) + (cosAmp * c)))
                    + (r * e * ((sinAmp * freq * c) - (cosAmp * freq * s)));
            return this.acceleration;
        }

        @Override
        protected float getSettleTime() {
            return this.settleTime;
        }

        @Override
        protected float computeSettleTime() {
            float dampingRatio = (float) Math.sqrt((double) ((SpringPhysics.this.damping * SpringPhysics.this.damping) / ((4.0f * SpringPhysics.this.mass) * SpringPhysics.this.stiffness)));
            float w0 = (float) Math.sqrt((double) (SpringPhysics.this.stiffness / SpringPhysics.this.mass));
            float frequency = (float) (((double) w0) * Math.sqrt((double) (1.0f - (dampingRatio * dampingRatio))));
            float shiftC = (float) Math.atan((double) (this.sinAmplitude / this.cosAmplitude));
            float shiftD = (float) Math.atan((double) (frequency / (w0 * dampingRatio)));
            // Rebuilds the damping ratio ζ = √(c²/4mk), the natural frequency ω0 = √(k/m) and the
            // damped frequency ω0·√(1−ζ²). It then evaluates the displacement at the phase π/2
            // plus both shifts, reduced modulo π, where the velocity is zero; like the other
            // solvers, it returns a displacement.
            return positionAt((float) ((((Math.acos(0.0d) + ((double) shiftD)) + ((double) shiftC)) % 3.141592653589793d) / frequency));
        }

        protected final void initialize() {
            float dampingRatio = (float) Math.sqrt((double) ((SpringPhysics.this.damping * SpringPhysics.this.damping) / ((4.0f * SpringPhysics.this.mass) * SpringPhysics.this.stiffness)));
            float r = (float) Math.sqrt((double) (SpringPhysics.this.stiffness / SpringPhysics.this.mass));
            float w = ((float) Math.sqrt((double) (1.0f - (dampingRatio * dampingRatio)))) * r;
            // pi holds π/w, half of one damped period, which is the spacing between successive
            // zero crossings and between successive velocity zeros.
            float pi = 6.2831855f / w / 2.0f;
            float shiftC = (float) Math.atan((double) (this.sinAmplitude / this.cosAmplitude));
            // atan yields NaN here when both amplitudes are 0, that is, with no displacement and
            // no velocity, so the spring starts at rest on its target.
            if (Float.isNaN(shiftC)) {
                this.settleTime = 0.0f;
                return;
            }
            // curT is a time where the displacement crosses zero, (π/2 + phase) mod π divided by
            // the frequency; velVel is the matching velocity-zero time, from the formula in
            // computeSettleTime.
            float curT = ((float) Math.acos(0.0d) + shiftC) % 3.1415927f / this.frequency;
            float velT = 0.0f;
            float curVel = velocityAt(curT);
            float shiftD = (float) Math.atan((double) (w / (r * dampingRatio)));
            float velVel = ((float) Math.acos(0.0d) + shiftD + shiftC) % 3.1415927f / w;
            int iterations = 0;
            // step by half periods until the velocity has decayed below its threshold
            while (SpringPhysics.this.isAbove(Math.abs(curVel), SpringPhysics.this.velocityThreshold, 0.0f)) {
                int nextIterations = iterations + 1;
                if (((float) iterations) < 999.0f) {
                    // All three markers advance together by half a period, so they keep their
                    // order; velT counts the half periods taken.
                    curT += pi;
                    curVel = velocityAt(curT);
                    velT += pi;
                    velVel += pi;
                    iterations = nextIterations;
                } else {
                    iterations = nextIterations;
                    break;
                }
            }
            float settleTime = -1.0f;
            if (iterations >= 999.0f) {
                this.settleTime = -1.0f;
                return;
            } else if ((velT <= velVel && velVel < curT) || velT == curT) {
                settleTime = findRoot(velVel, pi + velVel);
            } else if (velT < curT && curT < velVel) {
                settleTime = findRoot(Math.max(0.0f, velVel - pi), velVel);
            }
            // When neither ordering holds, settleTime stays -1.
            this.settleTime = settleTime;
        }
    }

    /**
     * Stiffness is clamped to 1–999, and the second argument, stored as the damping coefficient c,
     * is clamped to 1–99; mass is 1. No solver exists yet, so position, velocity and acceleration
     * read as 0 until a target is set.
     */
    public SpringPhysics(float stiffness, float dampingRatio, float visibleChange) {
        super.setMinVisibleChange(visibleChange);
        this.mass = 1.0f;
        this.stiffness = Math.min(Math.max(1.0f, stiffness), 999.0f);
        this.damping = Math.min(Math.max(1.0f, dampingRatio), 99.0f);
        this.solver = null;
        this.startValue = 0.0f;
        this.target = 0.0f;
        this.velocity = 0.0f;
        this.startTime = 0;
    }

    public SpringPhysics setThreshold(float threshold) {
        // setThreshold, setDamping and setStiffness all go through configure, so each change
        // continues the current motion from its present position and velocity.
        return configure(this.mass, this.stiffness, this.damping, threshold);
    }

    public float getPosition() {
        return getPosition(-1.0f);
    }

    public float getVelocity() {
        return getVelocity(-1.0f);
    }

    /**
     * Jumps to endPosition with no motion: the constant solver has zero displacement and zero
     * velocity, so getPosition returns endPosition at once.
     */
    public SpringPhysics start(float endPosition) {
        float endPosition2 = endPosition;
        this.startTime = SystemClock.elapsedRealtime();
        this.startValue = 0.0f;
        this.target = endPosition2;
        this.velocity = 0.0f;
        this.solver = new ConstantSolver();
        return this;
    }

    // The sign of damping^2 - 4 * mass * stiffness selects the closed-form solution.
    public Solver createSolver(float dX, float velocity) {
        float vC = this.damping;
        float m = this.mass;
        float k = this.stiffness;
        float r = vC * vC;
        float cmpRDamping = (4.0f * m) * k;
        float delta = r - cmpRDamping;
        int comparison = Float.compare(r, cmpRDamping);
        Solver solver;
        // Equality is exact. With m 1, k 100 and c 20, both sides are 400 and rate is -10; from dX
        // -1 and velocity 0 the slope term is -10, so x(t) = (-1 − 10t)·e^(-10t) starts at -1 with
        // zero velocity.
        if (comparison == 0) {
            float rate = (-vC) / (2.0f * m);
            solver = new CriticallyDampedSolver(dX, velocity - (rate * dX), rate);
        } else if (comparison > 0) {
            double sqrtDelta = Math.sqrt((double) delta);
            // rateA and rateB are the two real roots of m·r² + c·r + k = 0.
            float rateA = (float) ((((double) (-vC)) - sqrtDelta) / ((double) (2.0f * m)));
            float rateB = (float) ((((double) (-vC)) + sqrtDelta) / ((double) (2.0f * m)));
            // The coefficients satisfy coeffA + coeffB = dX and coeffA·rateA + coeffB·rateB =
            // velocity. For m 1, k 100 and c 25 the rates are -20 and -5; from dX -1 and velocity
            // 0, coeffB is -20/15 ≈ -1.333 and coeffA ≈ 0.333.
            float coeffB = (velocity - (rateA * dX)) / (rateB - rateA);
            solver = new OverdampedSolver(dX - coeffB, coeffB, rateA, rateB);
        } else {
            // For m 1, k 100 and c 12, delta is -256, the frequency is 8 and the decay is -6. From
            // dX -1 and velocity 0 the sine amplitude is -6/8 = -0.75, which makes the start
            // velocity -0.75·8 + 6 = 0.
            float cRealFreq = (float) (Math.sqrt((double) (-delta)) / ((double) (2.0f * m)));
            float decay = (-vC) / (2.0f * m);
            float c1 = dX;
            float c2 = (velocity - (decay * dX)) / cRealFreq;
            solver = new UnderdampedSolver(c1, c2, cRealFreq, decay);
        }
        return solver;
    }

    @Override
    public boolean isFinished(float position) {
        if (position < 0.0f) {
            // The argument is an elapsed time in seconds, whatever its name; a negative value
            // means now, so 250 ms after startTime gives 0.25.
            position = (float) ((((double) SystemClock.elapsedRealtime()) - ((double) this.startTime)) / 1000.0d);
        }
        // Both bounds are strict: the position must lie strictly inside target ±
        // positionThreshold, and the velocity strictly inside ±velocityThreshold, at that time.
        return isInRange(getPosition(position), this.target, this.positionThreshold) && isWithinRange(getVelocity(position), this.velocityThreshold);
    }

    public float getDuration() {
        if (this.solver != null) {
            // Passes through what computeSettleTime returns: the displacement evaluated at the
            // solver's velocity-zero time, or 0 for the constant solver.
            return this.solver.computeSettleTime();
        }
        return 0.0f;
    }

    public SpringPhysics setDamping(float damping) {
        return configure(this.mass, this.stiffness, damping, this.positionThreshold);
    }

    public SpringPhysics setStiffness(float stiffness) {
        return configure(this.mass, stiffness, this.damping, this.positionThreshold);
    }

    @Override
    public float getAcceleration(float elapsedTime) {
        if (elapsedTime < 0.0f) {
            elapsedTime = (float) ((((double) SystemClock.elapsedRealtime()) - ((double) this.startTime)) / 1000.0d);
        }
        if (this.solver != null) {
            return this.solver.accelerationAt(elapsedTime);
        }
        return 0.0f;
    }

    @Override
    public float getPosition(float elapsedTime) {
        if (elapsedTime < 0.0f) {
            elapsedTime = (float) ((((double) SystemClock.elapsedRealtime()) - ((double) this.startTime)) / 1000.0d);
        }
        if (this.solver != null) {
            // Solvers work in displacement from the target, so the target is added back to give an
            // absolute position.
            return this.target + this.solver.positionAt(elapsedTime);
        }
        return 0.0f;
    }

    @Override
    public float getVelocity(float elapsedTime) {
        if (elapsedTime < 0.0f) {
            elapsedTime = (float) ((((double) SystemClock.elapsedRealtime()) - ((double) this.startTime)) / 1000.0d);
        }
        if (this.solver != null) {
            return this.solver.velocityAt(elapsedTime);
        }
        return 0.0f;
    }

    public SpringPhysics animateTo(float newTarget, float velocityAfter, long time) {
        // Target and velocity are clamped to ±99999, and a time of 0 or less means now on the
        // elapsedRealtime clock.
        float newTarget2 = Math.min(99999.0f, Math.max(-99999.0f, newTarget));
        float velocityAfter2 = Math.min(99999.0f, Math.max(-99999.0f, velocityAfter));
        if (time <= 0) {
            time = SystemClock.elapsedRealtime();
        }
        // The same target with a near-zero velocity changes nothing; velocities here are compared
        // against positionThreshold.
        if (newTarget2 == this.target && isWithinRange(velocityAfter2, this.positionThreshold)) {
            return this;
        }
        float startDisplacement = this.target;
        if (this.solver != null) {
            if (isWithinRange(velocityAfter2, this.positionThreshold)) {
                // A near-zero requested velocity is replaced by the spring's current velocity, so
                // retargeting mid-flight carries the motion over.
                velocityAfter2 = this.solver.velocityAt(((float) (time - this.startTime)) / 1000.0f);
            }
            float velocityAfter3 = velocityAfter2;
            // Whatever its name, this holds the current displacement from the old target; below,
            // it is snapped to 0 inside the threshold and the two locals swap roles.
            float targetVelocity = this.solver.positionAt(((float) (time - this.startTime)) / 1000.0f);
            if (isWithinRange(velocityAfter3, this.positionThreshold)) {
                velocityAfter3 = 0.0f;
            }
            startDisplacement = this.target;
            velocityAfter2 = isWithinRange(targetVelocity, this.positionThreshold) ? 0.0f : targetVelocity;
            targetVelocity = velocityAfter3;
            // If the current absolute position already lies within the threshold of the new target
            // and the velocity is near zero, nothing is restarted.
            if (isWithinRange((startDisplacement + velocityAfter2) - newTarget2, this.positionThreshold)) {
                velocityAfter3 = targetVelocity;
                if (isWithinRange(velocityAfter3, this.positionThreshold)) {
                    return this;
                }
            }
            startDisplacement += velocityAfter2;
            velocityAfter2 = velocityAfter3;
        }
        this.target = newTarget2;
        this.startValue = startDisplacement;
        this.velocity = velocityAfter2;
        // Example: old target 0, current displacement 0.4, current velocity -2, new target 1. The
        // new solver starts from dX 0.4 − 1 = -0.6 with velocity -2, anchored at time.
        this.solver = createSolver(startDisplacement - this.target, velocityAfter2);
        this.startTime = time;
        return this;
    }

    public SpringPhysics setTarget(float target, float velocity) {
        // Unlike animateTo, this always restarts from absolute position 0: target 1 with velocity
        // 0 gives dX -1.
        if (target == this.target && isWithinRange(velocity, this.positionThreshold)) {
            return this;
        }
        this.startTime = SystemClock.elapsedRealtime();
        this.startValue = 0.0f;
        this.target = target;
        this.velocity = velocity;
        this.solver = createSolver(this.startValue - this.target, this.velocity);
        return this;
    }

    @Override
    public float getSettleDuration() {
        float settletime = this.solver.getSettleTime();
        if (Float.compare(settletime, -1.0f) == 0) {
            // A failed search (-1) is reported as 500 ms; otherwise seconds become milliseconds,
            // so 0.35 gives 350.
            return 500.0f;
        }
        return 1000.0f * settletime;
    }

    public boolean isAtRest(float dX, float velocity) {
        // dX is compared with the target as an absolute position, and both limits are strict.
        return Math.abs(velocity) < this.velocityThreshold && Math.abs(dX - this.target) < this.positionThreshold;
    }

    public SpringPhysics configure(float mass, float stiffness, float damping, float visibleChange) {
        super.setMinVisibleChange(visibleChange);
        this.mass = Math.min(Math.max(1.0f, mass), 1.0f);
        this.stiffness = Math.min(Math.max(1.0f, stiffness), 999.0f);
        this.damping = Math.min(Math.max(1.0f, damping), 99.0f);
        // Position and velocity are read with the old startTime before it is reset below, so the
        // new solver continues where the old one was; without a solver both read 0.
        this.startValue = getPosition(-1.0f);
        this.velocity = getVelocity(-1.0f);
        this.solver = createSolver(this.startValue - this.target, this.velocity);
        this.startTime = SystemClock.elapsedRealtime();
        return this;
    }

    private boolean isWithinRange(float target, float threshold) {
        return isInRange(target, 0.0f, threshold);
    }

    private boolean isInRange(float target, float center, float range) {
        // Open interval: a value exactly at center ± range counts as outside.
        return target > center - range && target < center + range;
    }

    private boolean isBelow(float value, float target, float range) {
        return value < target - range;
    }

    /**
     * Every caller passes range 0, so this is a plain strict comparison; a value exactly at the
     * threshold ends the loops in solve, findRoot and initialize.
     */
    private boolean isAbove(float value, float target, float range) {
        return value > target - range;
    }
}
