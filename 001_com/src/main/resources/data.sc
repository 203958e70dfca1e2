bar: At the bar:
barman: Barman:
skladnik: Storekeeper:
START1: Welcome, driver.|Pick up the package|at the stop
START2: Now drive on.|A new job waits.
START25: Good work.|Take it to
START3: Find the stores|before time runs out.|Follow the arrow.
START4: Now find the bar|that I name.
START5: The boss is in|the Loop. Stop his car.
END1: You earned
END5: You stopped the boss.|The city is yours.
END10: Not much money.
END11: A fair sum.
END12: A fortune.
END30: A poor week.
END31: A good week.
END32: A great week.
END45: Every bar is|closed to you now.
OVER: Game over.
Skladnik0: The goods are|loaded, lot 0.
Barman0: What will it be?|Ask for number 0.
Skladnik1: The goods are|loaded, lot 1.
Barman1: What will it be?|Ask for number 1.
Skladnik2: The goods are|loaded, lot 2.
Barman2: What will it be?|Ask for number 2.
Skladnik3: The goods are|loaded, lot 3.
Barman3: What will it be?|Ask for number 3.
Skladnik4: The goods are|loaded, lot 4.
Barman4: What will it be?|Ask for number 4.
Skladnik5: The goods are|loaded, lot 5.
Barman5: What will it be?|Ask for number 5.
Skladnik6: The goods are|loaded, lot 6.
Barman6: What will it be?|Ask for number 6.
Skladnik7: The goods are|loaded, lot 7.
Barman7: What will it be?|Ask for number 7.
Skladnik8: The goods are|loaded, lot 8.
Barman8: What will it be?|Ask for number 8.
Skladnik9: The goods are|loaded, lot 9.
Barman9: What will it be?|Ask for number 9.
BARS0: Bar number 0|is the one you want.
BARS1: Bar number 1|is the one you want.
BARS2: Bar number 2|is the one you want.
BARS3: Bar number 3|is the one you want.
BARS4: Bar number 4|is the one you want.
BARS5: Bar number 5|is the one you want.
BARS6: Bar number 6|is the one you want.
BARS7: Bar number 7|is the one you want.
BARS8: Bar number 8|is the one you want.
BARS9: Bar number 9|is the one you want.
BARS10: Bar number 10|is the one you want.
BARS11: Bar number 11|is the one you want.
BARS12: Bar number 12|is the one you want.
BARS13: Bar number 13|is the one you want.
BARS14: Bar number 14|is the one you want.
BARS15: Bar number 15|is the one you want.
BARS16: Bar number 16|is the one you want.
BARS17: Bar number 17|is the one you want.
